/*
 * Handles playlist requests sequentially on an IntentService worker thread. LOAD turns a playlist
 * file into the static current playlist when its age is within the limit. EXPAND derives a new
 * playlist from the current one and four string-array resources, optionally saving it. SAVE writes
 * the current playlist out. setStatus tracks each step in a volatile field and in private
 * SharedPreferences, which the static helpers read back. Results and errors go out as broadcasts
 * with file name, id or status extras. A CANCEL intent is acted on in onStartCommand on the main
 * thread, where it marks running work cancelled.
 */
package fr.eldedex.corancomplet;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * One intent is processed at a time on the worker thread, so load, expand and save cannot overlap
 * within an instance. onStartCommand and onDestroy run on the main thread and reach the same
 * volatile fields while that work runs.
 */
public class Audio75025_PlaylistManager extends IntentService {

    /**
     * setStatus stores the STATUS key in this private preferences file. getStatus reads it through
     * any ContextWrapper, so it survives the service instance that wrote it.
     */
    private static final String SHARED_PREFS_NAME =
            "fr.eldedex.corancomplet.Audio75025.PlaylistManager";

    /**
     * Action names carry this class's prefix. The extra keys below share a prefix without the
     * class part.
     */
    private static final String ACTION_LOAD =
            "fr.eldedex.corancomplet.Audio75025.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "fr.eldedex.corancomplet.Audio75025.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "fr.eldedex.corancomplet.Audio75025.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "fr.eldedex.corancomplet.Audio75025.PlaylistManager.action.CANCEL";

    /**
     * LOADED and EXPANDED follow a replacement of currentPlaylist. NOT_LOADED and ERROR include
     * the status name under PM_STATUS so receivers can distinguish outcomes.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            "fr.eldedex.corancomplet.Audio75025.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "fr.eldedex.corancomplet.Audio75025.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "fr.eldedex.corancomplet.Audio75025.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "fr.eldedex.corancomplet.Audio75025.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            "fr.eldedex.corancomplet.Audio75025.PlaylistManager.broadcast.ERROR";

    /**
     * PM_FILENAME is read from incoming LOAD, EXPAND and SAVE intents and is also written into
     * outgoing broadcasts.
     */
    private static final String PM_FILENAME =
            "fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME";
    private static final String PM_STATUS =
            "fr.eldedex.corancomplet.PlaylistManager.extra.STATUS";
    private static final String PM_PLAYLIST_ID =
            "fr.eldedex.corancomplet.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Read as a long. Zero or a negative value switches off the age check in loadPlaylist.
     */
    private static final String PM_MAX_AGE_MILLISECS =
            "fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Each resource-id extra defaults to 0 when missing and is handed unchanged to
     * Resources.getStringArray during EXPAND.
     */
    private static final String PM_FILES_RES_ID =
            "fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID";
    private static final String PM_TITLES_RES_ID =
            "fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID";
    private static final String PM_DESCRIPTIONS_RES_ID =
            "fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String PM_TRACK_TYPES_RES_ID =
            "fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Only takes effect when the EXPAND intent's file name is not the empty string.
     */
    private static final String PM_SAVE_AFTER_EXPANDING =
            "fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Age maximal par défaut d'une playlist chargée (24 h)
    private static final long MAX_PLAYLIST_AGE_MILLISECS = 86400000L;

    // Playlist courante
    private static Playlist currentPlaylist;

    // Objet playlist transitoire lors du chargement ou la sauvegarde
    // -> voir onDestroy()
    private volatile PlaylistStorage storage;

    // Objet responsable de l'expansion d'une playlist incomplète
    // -> voir onDestroy()
    private volatile PlaylistExpander expander;

    // Status courant du PlaylistManager
    // -> voir getStatus(), setStatus() et broadcastError()
    private volatile PlaylistStatus status
            = PlaylistStatus.UNKNOWN;

    // Flag d'annulation de tâche lors du chargement ou l'expansion d'une playlist
    private volatile boolean cancelled;

    // ----------------------------------------------------------------------------

    public Audio75025_PlaylistManager() {
        // The name passed to super labels the IntentService worker thread.
        super("Audio75025_PlaylistManager");
    }

    // ----------------------------------------------------------------------------

    static Playlist getCurrentPlaylist() {

        // Static, so the playlist survives destruction of this service between intents. Inside
        // this class only a successful LOAD, a successful EXPAND or setCurrentPlaylist replaces
        // it.
        return currentPlaylist;
    }

    // ----------------------------------------------------------------------------

    private Playlist loadPlaylist(String playlistFileName
            , long maxPlaylistAge) {

        // Remains null unless a fresh playlist is read successfully. The cause of a null result is
        // left in status for onHandleIntent to broadcast.
        Playlist playlist = null;

        // Held in the field, not a local, so that onStartCommand and onDestroy can mark this load
        // cancelled while it is running.
        storage = new PlaylistStorage();

        if (storage != null) {

            try {

                // The time is taken before load, so the age counts from the start of loading. With
                // the default 86400000 limit, a storage timestamp 100000000 ms old gives age
                // 100000000, which is over the limit and yields STALE. A timestamp in the future
                // gives a negative age, also STALE.
                long now = System.currentTimeMillis();

                storage.load(this, playlistFileName);

                // A cancelled load leaves the result null and the status unchanged, still LOADING.
                // The caller then sorts out cancellation. A failed load sets ERROR_LOADING.
                if (!storage.isCancelled()
                        && !storage.hasFailed()) {

                    long age = now - storage.timestamp;

                    // Si TTL défini et playlist trop ancienne
                    // on ne veut pas de la playlist
                    if (maxPlaylistAge > 0
                            && (age < 0
                            || age > maxPlaylistAge)) {

                        // A stale playlist is not read, so nothing from it reaches memory and null
                        // is returned.
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // An IOException from readPlaylist skips FRESH: the catch blocks below set
                        // NOT_FOUND or ERROR_LOADING and the result stays null.
                        playlist = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                // This catch precedes the IOException one, so a missing file is reported as
                // NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    // ----------------------------------------------------------------------------

    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {

        // UNKNOWN is returned when no status was ever written. A stored string naming no
        // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
        PlaylistStatus status =
                PlaylistStatus.UNKNOWN;

        // The same private file that setStatus commits to, so the result reflects the latest
        // status from any instance, including one already destroyed.
        SharedPreferences preferences =
                contextWrapper.getSharedPreferences(
                        SHARED_PREFS_NAME
                        , Context.MODE_PRIVATE);

        if (preferences != null
                && preferences.contains("STATUS")) {

            status = PlaylistStatus.valueOf(
                    preferences.getString("STATUS"
                            , PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    // ----------------------------------------------------------------------------

    static void setCurrentPlaylist(Playlist playlist) {

        // A playlist set here is what the next EXPAND or SAVE intent works on.
        currentPlaylist = playlist;
    }

    // ----------------------------------------------------------------------------

    private void savePlaylist(Playlist playlist, String playlistFileName) {

        // ok becomes true only when save returns normally. A null playlist, a null or empty name,
        // or an IOException each end in ERROR_SAVING with an error broadcast.
        boolean ok = false;

        if (playlist != null
                && playlistFileName != null
                && !"".equals(playlistFileName)) {

            // SAVING is committed before storage is swapped, so onDestroy and a CANCEL see a save
            // under way and do not mark this storage.
            setStatus(PlaylistStatus.SAVING);

            storage = new PlaylistStorage(playlist);

            if (storage != null) {

                try {
                    storage.save(this, playlistFileName);

                    // Committed before broadcasting, so a receiver that calls getStatus reads
                    // SAVED.
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcastIntent = new Intent();

                    broadcastIntent
                            .setAction(BROADCAST_PLAYLIST_SAVED);

                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    broadcastIntent
                            .putExtra(PM_FILENAME
                                    , playlistFileName);

                    sendBroadcast(broadcastIntent);

                    ok = true;
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!ok) {

            setStatus(PlaylistStatus.ERROR_SAVING);

            // A null name is possible here, in which case broadcastError leaves PM_FILENAME out.
            broadcastError(playlistFileName, null);
        }
    }

    // ----------------------------------------------------------------------------

    private void setStatus(PlaylistStatus status_) {

        // The field is set first because broadcastError reads the field. commit is synchronous, so
        // getStatus observes the value once this returns.
        status = status_;

        SharedPreferences preferences =
                getSharedPreferences(
                        SHARED_PREFS_NAME
                        , MODE_PRIVATE);

        if (preferences != null) {

            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {

                editor.putString("STATUS", status_.name());
                editor.commit();
            }
        }
    }

    // ----------------------------------------------------------------------------

    private void broadcastError(String playlistFileName
            , String playlistId) {

        // PM_STATUS is read from the status field, so callers always set the status before
        // calling. For example, the cancelled-load path sets CANCELLED_LOADING first, so PM_STATUS
        // is "CANCELLED_LOADING".
        Intent broadcastIntent = new Intent();

        broadcastIntent
                .setAction(BROADCAST_ERROR);

        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent
                .putExtra(PM_STATUS, status.name());

        // Null arguments leave their extras out instead of adding null values.
        if (playlistFileName != null) {

            broadcastIntent
                    .putExtra(PM_FILENAME, playlistFileName);
        }

        if (playlistId != null) {

            broadcastIntent
                    .putExtra(PM_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcastIntent);
    }

    // ----------------------------------------------------------------------------

    static boolean isExpanding(ContextWrapper contextWrapper) {

        // These helpers use the persisted status rather than the field, so any context can query
        // it without holding the service.
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    // ----------------------------------------------------------------------------

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {

        PlaylistStatus status =
                getStatus(contextWrapper);

        // SAVING is not counted here. Only a recorded load or expand returns true.
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    // ----------------------------------------------------------------------------

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {

        PlaylistStatus status =
                getStatus(contextWrapper);

        // EXPANDING appears in both helpers because an expand can finish with a save.
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    // ----------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
    }

    // ----------------------------------------------------------------------------

    @Override
    public void onDestroy() {

        // Signalons l'annulation au save ou load courant si besoin

        // Si une sauvegarde est en cours, ne pas la bloquer !
        if (status != PlaylistStatus.SAVING
                && storage != null
                && (storage.isPending()
                || storage.isRunning())) {

            // Only pending or running storage is marked, leaving a completed load's state alone.
            // Storage created by savePlaylist is skipped while the status is SAVING.
            storage.state = TaskState.CANCELLED;
        }

        // Au cas où une expansion de playlist soit en cours d'exécution
        if (expander != null
                && (expander.isPending()
                || expander.isRunning())) {

            // After build returns, onHandleIntent sees isCancelled and reports
            // CANCELLED_EXPANDING.
            expander.cancel();
        }

        // Called last, so the worker looper quits only after running work has been marked
        // cancelled.
        super.onDestroy();
    }

    // ----------------------------------------------------------------------------

    @Override
    protected void onHandleIntent(Intent intent) {

        boolean saveAfterExpanding = false;

        if (intent != null) {

            // Validation des cas d'emploi du PlayListManager
            // - LOAD (playlist file => memory)
            // - SAVE (memory => playlist file)
            // - EXPAND (memory => expanded memory [=> playlist file])

            final String action = intent.getAction();

            // An action matching none of the branches, including an unknown one, is ignored.
            if (ACTION_LOAD.equals(action)) {

                // ----------------------------------------------------------------------------
                // -  LOAD
                // ----------------------------------------------------------------------------

                setStatus(PlaylistStatus.LOADING);

                // LOADING has already been committed, so a request with a bad name still reads as
                // loading until ERROR_LOADING replaces it below.
                final String playlistFileName = intent
                        .getStringExtra(PM_FILENAME);

                // Without the extra the 24 h default applies. Passing 0 or a negative value
                // disables the age check.
                long maxPlaylistAge = intent
                        .getLongExtra(PM_MAX_AGE_MILLISECS
                                , MAX_PLAYLIST_AGE_MILLISECS);

                if (playlistFileName != null
                        && !"".equals(playlistFileName)) {

                    // ----------------------------------------------------------------------------
                    // --  Chargement de playlist
                    // ----------------------------------------------------------------------------

                    Playlist playlist =
                            loadPlaylist(playlistFileName
                                    , maxPlaylistAge);

                    // Cancellation is detected from the onStartCommand flag, from storage marked
                    // cancelled, or from a cancelled expander kept from an earlier EXPAND in this
                    // instance. Any one discards the load result, even a successful one.
                    if (cancelled
                            || (storage != null
                            && storage.isCancelled())
                            || (expander != null
                            && expander.isCancelled())) {

                        // ----------------------------------------------------------------------------
                        // ---  Si annulation requise, broadcaster un message d'erreur
                        // ----------------------------------------------------------------------------

                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        // The broadcast's PM_STATUS is CANCELLED_LOADING, since the field was just
                        // set to that value.
                        broadcastError(playlistFileName
                                , null);
                    }
                    else {

                        // ----------------------------------------------------------------------------
                        // ---  Diffuser la playlist et la promouvoir en playlist courante
                        // ----------------------------------------------------------------------------

                        if (playlist != null) {

                            if (playlist != null) {

                                Intent broadcastIntent = new Intent();

                                broadcastIntent
                                        .setAction(BROADCAST_PLAYLIST_LOADED);

                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // La playlist chargée est promue au statut de playlist courante
                                currentPlaylist = playlist;

                                // The LOADED broadcast holds only the file name. The playlist
                                // itself is read through getCurrentPlaylist, which was assigned
                                // just before.
                                broadcastIntent
                                        .putExtra(PM_FILENAME, playlistFileName);

                                sendBroadcast(broadcastIntent);
                            }
                        }
                        else {

                            // This covers the STALE, NOT_FOUND and ERROR_LOADING outcomes. The
                            // status name tells the receiver which one happened.
                            Intent broadcastIntent = new Intent();

                            broadcastIntent
                                    .setAction(BROADCAST_PLAYLIST_NOT_LOADED);

                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            broadcastIntent
                                    .putExtra(PM_STATUS
                                            , status.name());

                            // The name is non-null and non-empty on this path, so NOT_LOADED
                            // always includes it.
                            broadcastIntent
                                    .putExtra(PM_FILENAME
                                            , playlistFileName);

                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
                else {

                    // ----------------------------------------------------------------------------
                    // --  Filename null or empty
                    // ----------------------------------------------------------------------------

                    setStatus(PlaylistStatus.ERROR_LOADING);

                    // playlistFileName can be null here, so PM_FILENAME may be missing from the
                    // broadcast.
                    broadcastError(playlistFileName, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {

                // ----------------------------------------------------------------------------
                // -  EXPAND
                // ----------------------------------------------------------------------------

                setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from the static current playlist, which a LOAD or
                // setCurrentPlaylist must have provided. Without it, the final else reports
                // ERROR_EXPANDING without an id.
                Playlist playlist = currentPlaylist;

                if (playlist != null) {

                    // Taken before expansion so that failure and cancellation broadcasts can
                    // identify the source playlist.
                    String playlistId = playlist.getId();

                    // These ids reach setTracks in the order files, titles, descriptions, types.
                    int filesResId = intent
                            .getIntExtra(PM_FILES_RES_ID
                                    , 0);

                    int titlesResId = intent
                            .getIntExtra(PM_TITLES_RES_ID
                                    , 0);

                    int descriptionsResId = intent
                            .getIntExtra(PM_DESCRIPTIONS_RES_ID
                                    , 0);

                    int trackTypesResId = intent
                            .getIntExtra(PM_TRACK_TYPES_RES_ID
                                    , 0);

                    final String playlistFileName = intent
                            .getStringExtra(PM_FILENAME);

                    // Only "" is excluded, so a null name passes and savePlaylist later maps it to
                    // ERROR_SAVING. For example, name "b" with the flag true gives true, while ""
                    // gives false regardless of the flag.
                    saveAfterExpanding = !("".equals(playlistFileName))
                            && intent
                            .getBooleanExtra(PM_SAVE_AFTER_EXPANDING
                                    , false);

                    // Playlist étendue
                    Playlist expandedPlaylist = null;

                    // A CANCEL already received by this instance aborts the expand before it
                    // starts. The return skips the reporting block.
                    if (cancelled) {

                        // ----------------------------------------------------------------------------
                        // ---  Annulation demandée
                        // ----------------------------------------------------------------------------

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlist.getId());

                        return;
                    }
                    else if (playlist != null) {

                        // ----------------------------------------------------------------------------
                        // ---  Etendre playlist existante
                        // ----------------------------------------------------------------------------

                        Resources resources = getResources();

                        // If getResources returned null, expandedPlaylist stays null and the block
                        // below reports ERROR_EXPANDING, unless an expander from an earlier EXPAND
                        // in this instance was cancelled.
                        if (resources != null) {

                            // Stored in the field before build so onStartCommand and onDestroy can
                            // cancel it mid-build. It is given the source playlist's id and name.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());

                            if (expander != null) {

                                // Tableaux de transition pour playlist étendue
                                String[] files = resources.getStringArray(filesResId);
                                // Together with the files array above, these arrays feed the
                                // builder along with the source playlist's expand, playlist and
                                // repeat modes and owner. build yields the new playlist without
                                // saving it.
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] desc = resources.getStringArray(descriptionsResId);
                                String[] types = resources.getStringArray(trackTypesResId);

                                // Etendre la playlist sans enregistrement dans un fichier
                                expandedPlaylist = expander.setExpandMode(playlist.getExpandMode()).setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode()).setOwner(playlist.getOwner()).setTracks(files, titles, desc, types).build();
                            }
                        }
                    }

                    // ----------------------------------------------------------------------------
                    // --  Broadcaster status playlist étendue et enregistrer si demandé
                    // ----------------------------------------------------------------------------

                    if (expander != null && expander.isCancelled()) {

                        // Annulation de l'extension de playlist

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        // Cancellation is tested ahead of success. A build cancelled midway is
                        // reported as CANCELLED_EXPANDING even if it returned a playlist, and
                        // currentPlaylist is not replaced.
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {

                        // Playlist étendue avec succès

                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {

                            // The EXPANDED broadcast holds the built playlist's id and is sent
                            // after currentPlaylist has been updated.
                            Intent broadcastIntent = new Intent();

                            broadcastIntent
                                    .setAction(BROADCAST_PLAYLIST_EXPANDED);

                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // La playlist étendue est promue au statut de playlist courante
                            currentPlaylist = expandedPlaylist;

                            broadcastIntent
                                    .putExtra(PM_PLAYLIST_ID, expandedPlaylist.getId());

                            sendBroadcast(broadcastIntent);
                        }

                        // Saving follows the EXPANDED broadcast, so receivers see EXPANDED and
                        // then SAVED or an ERROR with ERROR_SAVING. A failed save leaves the
                        // expanded playlist as current.
                        if (saveAfterExpanding) {

                            savePlaylist(expandedPlaylist
                                    , playlistFileName);
                        }
                    }
                    else {

                        // Echec expansion playlist

                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        // Reached when getResources gave null or build returned null. The id
                        // refers to the source playlist.
                        broadcastError(null, playlistId);
                    }
                }
                else {

                    // ----------------------------------------------------------------------------
                    // --  Aucune playlist en cours
                    // ----------------------------------------------------------------------------

                    // Sans playlist existante, impossible d'étendre

                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    // There is neither a file name nor an id, so the broadcast carries only
                    // PM_STATUS "ERROR_EXPANDING".
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {

                // SAVING precedes the argument checks in savePlaylist, so a null current playlist
                // or a missing name turns it straight into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // Enregistrement de la playlist courante

                savePlaylist(currentPlaylist
                        , intent.getStringExtra(PM_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {

                // Rien de spécial à faire ici
                ;
            }
        }
    }

    // ----------------------------------------------------------------------------

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Called on the main thread for each start request, before super queues the intent. A
        // CANCEL therefore acts immediately rather than waiting behind the intent in progress.
        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {

                // .....................................................................
                // .  Stop update - signaler l'annulation demandée
                // .....................................................................

                cancelled = true;

                // cancelled is never reset in this class, so subsequent LOAD and EXPAND intents in
                // this instance also report cancellation. storage is marked directly unless a save
                // is running.
                if (status != PlaylistStatus.SAVING
                        && storage != null) {

                    storage.state = TaskState.CANCELLED;
                }

                if (expander != null) {

                    // In contrast to onDestroy, the expander is cancelled regardless of its state.
                    expander.cancel();
                }

                // Enlever la tâche de la file d'attente sans attendre
                // la fin de l'annulation
                stopSelf();
            }
        }

        // The CANCEL intent is still queued by super and then ignored by onHandleIntent.
        // IntentService returns START_NOT_STICKY, since setIntentRedelivery is never called here.
        return super.onStartCommand(intent, flags, startId);
    }
}
