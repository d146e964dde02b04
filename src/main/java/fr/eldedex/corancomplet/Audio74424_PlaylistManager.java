/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread,
 * announces each result as a broadcast, and records progress as a PlaylistStatus. A LOAD reads
 * stored data through PlaylistStorage, rejects it when older than a maximum age, and publishes it
 * in the static currentPlaylist. An EXPAND rebuilds that playlist from string-array resources via
 * PlaylistExpander, and a SAVE writes currentPlaylist to a file. The status is kept in a field for
 * broadcasts and in private SharedPreferences, so the static getters can see it from other
 * components. ACTION_CANCEL is handled on the main thread in onStartCommand so it can reach a job
 * already running.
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

public class Audio74424_PlaylistManager extends IntentService {

    /**
     * Playlist shared across the process: LOAD and EXPAND replace it, and EXPAND and SAVE read it,
     * so one of the first two must have finished before EXPAND or SAVE has anything to work on.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Last value given to setStatus, volatile because the main thread reads it in onStartCommand
     * and onDestroy while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Current storage and expander jobs, held so the main thread can cancel them; each load or
     * save replaces storage, and each expand replaces expander.
     */
    private volatile PlaylistStorage storage = null;
    private volatile PlaylistExpander expander = null;
    /**
     * Only ACTION_CANCEL sets this, and nothing here clears it, so afterwards this instance
     * reports CANCELLED_LOADING for loads and stops expands before building.
     */
    private volatile boolean cancelled;

    public Audio74424_PlaylistManager() {
        super("Audio74424_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running storage task is cancelled on shutdown by setting its state, except
        // while SAVING, so an ongoing write is allowed to complete.
        if (status != PlaylistStatus.SAVING
                && storage != null
                && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }

        // A pending or running expander is cancelled too, which onHandleIntent then sees through
        // expander.isCancelled().
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread before the intent joins the queue, so cancel acts while the
        // worker is busy; super still queues the intent, and it ends in the empty ACTION_CANCEL
        // branch.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (status != PlaylistStatus.SAVING && storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service brings onDestroy, which repeats the cancellation of any
                // unfinished task.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filepath = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 86,400,000 ms (24*60*60*1000); passing 0 or a negative value
                // disables the age check.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // default max age 24 hours
                // A null or empty path fails at once with ERROR_LOADING, and no storage is
                // created.
                if (filepath == null || "".equals(filepath)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filepath, null);
                } else {
                    Playlist newPlaylist = loadPlaylist(filepath, maxAge);
                    // Checked after loading finishes: a cancel flag, a cancelled storage, or a
                    // cancelled expander from an earlier expand turns the result into
                    // CANCELLED_LOADING and discards any playlist read.
                    if (cancelled
                            || (storage != null && storage.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filepath, null);
                    } else if (newPlaylist != null) {
                        if (newPlaylist != null) {
                            Intent intentLoaded = new Intent();
                            intentLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
                            intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is stored before the broadcast goes out, so receivers
                            // calling getCurrentPlaylist get the new one.
                            Audio74424_PlaylistManager.currentPlaylist = newPlaylist;
                            intentLoaded.putExtra(EXTRA_FILENAME, filepath);
                            sendBroadcast(intentLoaded);
                        }
                    } else {
                        // No playlist and no cancellation means stale, missing or unreadable data;
                        // EXTRA_STATUS passes on the status loadPlaylist set, for example STALE or
                        // NOT_FOUND.
                        Intent intentNotLoaded = new Intent();
                        intentNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        intentNotLoaded.putExtra(EXTRA_STATUS, status.name());
                        intentNotLoaded.putExtra(EXTRA_FILENAME, filepath);
                        sendBroadcast(intentNotLoaded);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Uses the playlist last set by LOAD or setCurrentPlaylist; if there is none, the
                // job reports ERROR_EXPANDING without an id.
                Playlist filePlaylist = Audio74424_PlaylistManager.currentPlaylist;
                if (filePlaylist != null) {
                    String playlistId = filePlaylist.getId();
                    // Absent ids default to 0, and getStringArray throws
                    // Resources.NotFoundException for an unknown id, so all four resource ids are
                    // required.
                    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still counts as non-empty here, so the later savePlaylist
                    // call rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    Playlist expandedPlaylist = null;
                    // A cancel received before this job began ends it before resources are
                    // touched.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, filePlaylist.getId());
                        return;
                    } else if (filePlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(filePlaylist.getId(), filePlaylist.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesId);
                                String[] titles = res.getStringArray(titlesId);
                                String[] descriptions = res.getStringArray(descriptionsId);
                                String[] trackTypes = res.getStringArray(trackTypesId);
                                // The new playlist copies the id, name, modes and owner of the
                                // current one and takes its tracks from the four arrays; a null
                                // from build ends in ERROR_EXPANDING.
                                expandedPlaylist = expander.setExpandMode(filePlaylist.getExpandMode()).setPlaylistMode(filePlaylist.getPlaylistMode()).setRepeatMode(filePlaylist.getRepeatMode()).setOwner(filePlaylist.getOwner()).setTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // An expander cancelled during build wins over any result it produced, and
                    // that result is dropped.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent intentExpanded = new Intent();
                            intentExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist becomes current before broadcasting, so
                            // receivers and any following SAVE see it.
                            Audio74424_PlaylistManager.currentPlaylist = expandedPlaylist;
                            intentExpanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(intentExpanded);
                        }
                        // The optional save runs after the EXPANDED broadcast and sends its own
                        // SAVED or ERROR broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves currentPlaylist as it is when this job runs; a missing playlist or
                // filename ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Audio74424_PlaylistManager.currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    /**
     * Loads the file with a new PlaylistStorage and returns the playlist only if the load neither
     * failed nor was cancelled and the data is within the age limit; otherwise it returns null
     * with the reason left in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // The clock is read before loading, so the age does not include read time.
                long currentTime = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled()
                        && !storage.hasFailed()) {
                    long dataAge = (currentTime - storage.timestamp);
                    // Example: with a limit of 86,400,000 ms, an age of 3,600,000 ms is FRESH, an
                    // age of 90,000,000 ms is STALE, and a negative age from a future timestamp is
                    // STALE as well.
                    if (maxAgeMillis <= 0 || (dataAge >= 0 && dataAge <= maxAgeMillis)) {
                        result = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (!storage.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own NOT_FOUND status instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * A successful save sends SAVED and returns; a null playlist, a null or empty filename, or an
     * IOException all drop to ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Repeated because the save-after-expand path arrives with status EXPANDED; the SAVING
            // status keeps cancel and onDestroy from cancelling this storage.
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStorage(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intentSaved = new Intent();
                    intentSaved.setAction(BROADCAST_PLAYLIST_SAVED);
                    intentSaved.addCategory(Intent.CATEGORY_DEFAULT);
                    intentSaved.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intentSaved);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns the status stored by setStatus in these preferences, or UNKNOWN if none was ever
     * stored; the stored enum name is mapped back with valueOf.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS_TAG, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Static so other components can read the current playlist, or set one that EXPAND and SAVE
     * will then use without a LOAD.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio74424_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Updates the field and then the shared preferences; commit writes synchronously, so getStatus
     * elsewhere sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_TAG, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Uses the status field, so callers must set the status before calling; the filename and id
     * are included only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intentLoadError = new Intent();
        intentLoadError.setAction(BROADCAST_ERROR);
        intentLoadError.addCategory(Intent.CATEGORY_DEFAULT);
        intentLoadError.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intentLoadError.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intentLoadError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intentLoadError);
    }

    /**
     * These helpers read the persisted status, so any ContextWrapper can use them without reaching
     * the service; they show only the last status written.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    // ---------- BEGIN CONSTANTS ----------

    static final String ACTION_LOAD =
            "fr.eldedex.corancomplet.Audio74424.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND =
            "fr.eldedex.corancomplet.Audio74424.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE =
            "fr.eldedex.corancomplet.Audio74424.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL =
            "fr.eldedex.corancomplet.Audio74424.PlaylistManager.action.CANCEL";

    /**
     * Extra keys have no class prefix and match those of Audio70524_PlaylistManager, while action
     * and broadcast names carry this class's prefix.
     */
    static final String EXTRA_STATUS = "fr.eldedex.corancomplet.PlaylistManager.extra.STATUS";
    static final String EXTRA_FILENAME = "fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME";
    static final String EXTRA_PLAYLIST_ID = "fr.eldedex.corancomplet.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_MAX_AGE_MILLISECS =
            "fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID =
            "fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID =
            "fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =
            "fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Sent on every failure or cancellation, with EXTRA_STATUS naming the case.
     */
    static final String BROADCAST_ERROR =
            "fr.eldedex.corancomplet.Audio74424.PlaylistManager.broadcast.ERROR";
    static final String BROADCAST_PLAYLIST_LOADED =
            "fr.eldedex.corancomplet.Audio74424.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "fr.eldedex.corancomplet.Audio74424.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED =
            "fr.eldedex.corancomplet.Audio74424.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED =
            "fr.eldedex.corancomplet.Audio74424.PlaylistManager.broadcast.PLAYLIST_SAVED";

    // ---------- END CONSTANTS ----------

    // Private constants
    private static final String PLAYLIST_MANAGER_PREFS_TAG = "fr.eldedex.corancomplet.Audio74424.PlaylistManager";
    /**
     * The preferences name is unique to this class, so its status is stored apart from other
     * managers.
     */
    private static final String PREF_STATUS = "STATUS";

}
