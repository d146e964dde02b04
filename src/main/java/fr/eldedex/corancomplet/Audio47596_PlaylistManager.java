/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread. LOAD reads a stored
 * playlist and keeps it only if it is young enough, EXPAND builds a new playlist from the current
 * one and four string-array resources, and SAVE writes the current playlist to a file. Results
 * live in a static field that other code shares. Each step records a PlaylistStatus both in a
 * field and in a private preferences file, which the static is* helpers read from any context.
 * Outcomes go out as broadcasts, and CANCEL is caught in onStartCommand on the main thread so it
 * can reach the running job.
 */
package fr.eldedex.corancomplet;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio47596_PlaylistManager extends IntentService {
    /**
     * Static, so it is shared with every caller of getCurrentPlaylist and setCurrentPlaylist and outlives the
     * service instance. A successful LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * Set by loadPlaylist and savePlaylist on the worker thread and read by onStartCommand and
     * onDestroy on the main thread, which is why it is volatile. It keeps the last storage task
     * even after that task finishes.
     */
    private volatile PlaylistStorage playlistFile;
    private volatile PlaylistExpander expander;
    /**
     * Set by a CANCEL in onStartCommand and never cleared in this class. Any later LOAD or EXPAND
     * in this instance that gets past its input checks therefore ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Holds the last value written by setStatus. broadcastError and the NOT_LOADED broadcast read
     * this field, not the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio47596_PlaylistManager() {
        super("Audio47596_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null unless the file loaded, was not cancelled and is young enough. Status ends as
     * FRESH, STALE, NOT_FOUND or ERROR_LOADING, the last also when the file reports failure
     * without throwing, and stays LOADING if the file reports cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist p = null;
        playlistFile = new PlaylistStorage();
        if (playlistFile != null) {
            try {
                // The clock is read before load, so the age below counts from when the request
                // started, not from when reading ended.
                long tm = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long age = tm - playlistFile.timestamp;
                    // A maxAgeMillis of zero or less accepts any age. Otherwise, with tm 1000 and
                    // timestamp 400 the age is 600: a limit of 600 passes and a limit of 500 gives
                    // STALE. A timestamp later than tm makes the age negative, which also gives
                    // STALE.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        p = playlistFile.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * Reads whatever setStatus last committed, from any context and without a service instance.
     * Returns UNKNOWN when nothing was ever stored.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences("fr.eldedex.corancomplet.Audio47596.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String status = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException for text that is not a PlaylistStatus name.
            // setStatus writes only name() values.
            s = PlaylistStatus.valueOf(status);
        }
        return s;
    }

    /**
     * Lets other code supply the playlist that EXPAND and SAVE work on without a prior LOAD.
     * Passing null makes both of them end in an error status.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * Rejects a null playlist, or a null or empty filename, with ERROR_SAVING and an ERROR
     * broadcast. On success the status moves from SAVING to SAVED, and PLAYLIST_SAVED carries the
     * filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStorage(playlist);
            if (playlistFile != null) {
                try {
                    // keeps the IOException handler valid for the compiler
                    if (false) {
                        throw (IOException) null;
                    }
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("fr.eldedex.corancomplet.Audio47596.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    savedIntent.addCategory("android.intent.category.DEFAULT");
                    savedIntent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(savedIntent);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        // Reached on rejected input or after an IOException. The status must be set first, because
        // broadcastError copies the status field into the intent.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and the preferences together, so this instance and the static is* helpers
     * agree.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        SharedPreferences prefs = getSharedPreferences("fr.eldedex.corancomplet.Audio47596.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", s.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends one ERROR broadcast with the current status name. FILENAME and PLAYLIST_ID are added
     * only when non-null, so receivers must allow either to be absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("fr.eldedex.corancomplet.Audio47596.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory("android.intent.category.DEFAULT");
        errorIntent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            errorIntent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(errorIntent);
    }

    /**
     * These helpers report the last committed status, not whether a job is actually running in
     * this process.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
    }

    @Override // android.app.Service
    public void onDestroy() {
        // A save in progress is left to finish. A pending or running load is marked cancelled by
        // setting its state directly.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Dispatches on the action string. A null intent, an unknown action or CANCEL does nothing
     * here, since CANCEL was already acted on in onStartCommand.
     */
    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        String filename;
        int playlistFilesResId;
        int playlistTitlesResId;
        int playlistDescriptionResId;
        int playlistTrackTypesResId;
        Playlist expandedPlaylist;
        boolean savePlaylist = false;
        if (intent != null) {
            String action = intent.getAction();
            if ("fr.eldedex.corancomplet.Audio47596.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String loadFilename = intent.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms is one day. Callers can pass zero or less to accept a
                // file of any age.
                long maxAgeMillisecs = intent.getLongExtra("fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty filename skips loading and falls through to ERROR_LOADING below;
                // the FILENAME extra is omitted when the filename is null.
                if (loadFilename != null && !"".equals(loadFilename)) {
                    Playlist playlist = loadPlaylist(loadFilename, maxAgeMillisecs);
                    // Cancellation wins over any result. The CANCEL flag, a cancelled storage task
                    // or a cancelled expander each discard the loaded playlist and produce
                    // CANCELLED_LOADING.
                    if (cancelled || ((playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(loadFilename, null);
                        return;
                    } else if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("fr.eldedex.corancomplet.Audio47596.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // Only this branch replaces the static playlist. NOT_LOADED and cancelled
                        // outcomes leave the previous one in place.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", loadFilename);
                        sendBroadcast(loadedIntent);
                        return;
                    } else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("fr.eldedex.corancomplet.Audio47596.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        // STATUS carries whatever loadPlaylist left, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers can tell why nothing was loaded.
                        notLoadedIntent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", loadFilename);
                        sendBroadcast(notLoadedIntent);
                        return;
                    }
                }
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(loadFilename, null);
            } else if ("fr.eldedex.corancomplet.Audio47596.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND builds on the static playlist, so a LOAD or setCurrentPlaylist must run first,
                // or this ends in ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                String id = null;
                Playlist p = currentPlaylist;
                if (p != null) {
                    id = p.getId();
                    // Each id defaults to 0, which names no resource, so the getStringArray calls
                    // below need all four extras set to string-array ids.
                    playlistFilesResId = intent.getIntExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID", 0);
                    playlistTitlesResId = intent.getIntExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID", 0);
                    playlistDescriptionResId = intent.getIntExtra("fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    playlistTrackTypesResId = intent.getIntExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, so SAVE_AFTER_EXPANDING can still be
                    // honoured; savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        savePlaylist = intent.getBooleanExtra("fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Catches a CANCEL that arrived before the expander was built, before any
                // resources are read.
                if (cancelled) {
                    expandedPlaylist = null;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, p.getId());
                    return;
                } else if (p == null) {
                    expandedPlaylist = null;
                } else {
                    Resources resources = getResources();
                    if (resources != null) {
                        expander = new PlaylistExpander(p.getId(), p.getName());
                        if (expander == null) {
                            expandedPlaylist = null;
                        } else {
                            String[] tracksFirstAndLast = resources.getStringArray(playlistFilesResId);
                            String[] trackTitles = resources.getStringArray(playlistTitlesResId);
                            String[] trackDescriptions = resources.getStringArray(playlistDescriptionResId);
                            String[] trackTypes = resources.getStringArray(playlistTrackTypesResId);
                            // The new playlist keeps the id and name of the current one and copies
                            // its modes and owner before the four arrays are expanded into tracks.
                            expandedPlaylist = expander.setExpandMode(p.getExpandMode()).setPlaylistMode(p.getPlaylistMode()).setRepeatMode(p.getRepeatMode()).setOwner(p.getOwner()).setTracks(tracksFirstAndLast, trackTitles, trackDescriptions, trackTypes).build();
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                }
                // Cancellation is checked after build, so a CANCEL during the build discards the
                // result even if build returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (expandedPlaylist != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction("fr.eldedex.corancomplet.Audio47596.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory("android.intent.category.DEFAULT");
                        // The expanded playlist replaces the static one before the broadcast is
                        // sent, so receivers that call getCurrentPlaylist see it.
                        currentPlaylist = expandedPlaylist;
                        expandedIntent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                        sendBroadcast(expandedIntent);
                    }
                    // Saving runs after the EXPANDED broadcast, so the status then moves on to
                    // SAVING and then SAVED or ERROR_SAVING. A failed save does not undo the
                    // expansion.
                    if (savePlaylist) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            } else if ("fr.eldedex.corancomplet.Audio47596.PlaylistManager.action.SAVE".equals(action)) {
                // With no current playlist, savePlaylist rejects the request as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String saveFilename = intent.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, saveFilename);
            } else if ("fr.eldedex.corancomplet.Audio47596.PlaylistManager.action.CANCEL".equals(action)) {
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, which is how CANCEL reaches a job
     * already running in onHandleIntent.
     */
    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "fr.eldedex.corancomplet.Audio47596.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            // As in onDestroy, a save is never interrupted, while any other storage task is marked
            // cancelled whatever its state.
            if (status != PlaylistStatus.SAVING && playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Asks the service to stop; onDestroy then repeats the cancel for any task still
            // pending or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
