/*
 * Runs playlist load, expand and save jobs one intent at a time on an IntentService worker thread,
 * reports each outcome as a broadcast, and records progress as a PlaylistStatus. A LOAD reads a
 * stored playlist through PlaylistStorage, rejects data older than a maximum age, and publishes
 * the result in the static currentPlaylist. An EXPAND rebuilds that playlist with tracks from
 * string-array resources via PlaylistExpander. A SAVE writes currentPlaylist to a file. The status
 * lives both in a field, for broadcasts, and in private SharedPreferences, so the static getters
 * can read it from other components. ACTION_CANCEL is acted on in onStartCommand on the main
 * thread so it can interrupt a job already running.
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

public class Audio70524_PlaylistManager extends IntentService {

    /**
     * Process-wide playlist shared by every instance and by callers of the static accessors. LOAD
     * and EXPAND replace it, and EXPAND and SAVE read it, so one of the first two must have
     * completed before EXPAND or SAVE finds anything.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Copy of the last value passed to setStatus. It is volatile because onStartCommand and
     * onDestroy read it on the main thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Storage and expander of the current job, kept here so the main thread can cancel them. Each
     * load or save replaces storage, and each expand replaces expander.
     */
    private volatile PlaylistStorage storage = null;
    private volatile PlaylistExpander expander = null;
    /**
     * Set only by ACTION_CANCEL and not reset anywhere here, so once set, later loads in this
     * instance report CANCELLED_LOADING and expands return before building.
     */
    private volatile boolean cancelled;

    public Audio70524_PlaylistManager() {
        super("Audio70524_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // On shutdown a pending or running storage task is marked cancelled by writing its state
        // directly, unless the status is SAVING, so a write under way is left to finish.
        if (status != PlaylistStatus.SAVING
                && storage != null
                && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }

        // An expander still pending or building is cancelled as well; onHandleIntent notices this
        // through expander.isCancelled().
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while the
        // worker is busy instead of waiting behind the current job; super still queues the intent,
        // which then reaches the empty ACTION_CANCEL branch.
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
                // stopSelf ends the service, which leads to onDestroy and its cancellation checks.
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
                // The default is 24*60*60*1000 = 86,400,000 ms; a value of 0 or less turns off the
                // age check in loadPlaylist.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // default max age 24 hours
                // A null or empty path is rejected before any storage is created, and
                // ERROR_LOADING goes out in the error broadcast.
                if (filepath == null || "".equals(filepath)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filepath, null);
                } else {
                    Playlist newPlaylist = loadPlaylist(filepath, maxAge);
                    // Cancellation is checked only after loadPlaylist returns, using the cancel
                    // flag, the storage state, or an expander left from an earlier expand; a
                    // cancelled load never publishes its playlist, even if one was read.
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
                            // The playlist becomes current before the LOADED broadcast is sent, so
                            // receivers that call getCurrentPlaylist see it.
                            Audio70524_PlaylistManager.currentPlaylist = newPlaylist;
                            intentLoaded.putExtra(EXTRA_FILENAME, filepath);
                            sendBroadcast(intentLoaded);
                        }
                    } else {
                        // A null result without cancellation means the data was stale, missing or
                        // unreadable; EXTRA_STATUS carries the reason loadPlaylist recorded, such
                        // as STALE or NOT_FOUND.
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
                // Works on whatever LOAD or setCurrentPlaylist last stored; with nothing stored
                // the job reports ERROR_EXPANDING with no playlist id.
                Playlist filePlaylist = Audio70524_PlaylistManager.currentPlaylist;
                if (filePlaylist != null) {
                    String playlistId = filePlaylist.getId();
                    // Resource ids default to 0 when absent, and getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, so callers must
                    // supply all four.
                    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this empty-string test; savePlaylist then rejects it
                    // and reports ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before this job started stops it before any resources
                    // are read.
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
                                // The expanded playlist takes the current playlist's id, name,
                                // expand, playlist and repeat modes and owner, and gets its tracks
                                // from the four arrays; a null result from build leads to
                                // ERROR_EXPANDING below.
                                expandedPlaylist = expander.setExpandMode(filePlaylist.getExpandMode()).setPlaylistMode(filePlaylist.getPlaylistMode()).setRepeatMode(filePlaylist.getRepeatMode()).setOwner(filePlaylist.getOwner()).setTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation through the expander takes precedence over a built result, so a
                    // playlist finished just as cancel arrived is discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent intentExpanded = new Intent();
                            intentExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before broadcasting, so receivers and a
                            // later SAVE use the expanded version.
                            Audio70524_PlaylistManager.currentPlaylist = expandedPlaylist;
                            intentExpanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(intentExpanded);
                        }
                        // Saving comes after the EXPANDED broadcast, so receivers then get a
                        // second broadcast, SAVED or ERROR, for the file.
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
                // Writes currentPlaylist as it stands when this job runs; with no playlist or no
                // filename, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Audio70524_PlaylistManager.currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    /**
     * Loads the named file through a new PlaylistStorage and returns its playlist only if the load
     * neither failed nor was cancelled and the data is young enough; otherwise it returns null and
     * leaves the reason in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // The time is taken before loading, so the measured age excludes the time spent
                // reading.
                long currentTime = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled()
                        && !storage.hasFailed()) {
                    long dataAge = (currentTime - storage.timestamp);
                    // Example: with the default limit of 86,400,000 ms, data stamped 3,600,000 ms
                    // ago is FRESH, data stamped 90,000,000 ms ago is STALE, and a timestamp in
                    // the future gives a negative age, which is also STALE.
                    if (maxAgeMillis <= 0 || (dataAge >= 0 && dataAge <= maxAgeMillis)) {
                        result = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than as a general loading error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * A successful save sends SAVED and returns early; a null playlist, a null or empty filename,
     * or an IOException all fall through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set again because the save-after-expand path arrives here with status EXPANDED;
            // while SAVING, cancel and onDestroy leave this storage alone.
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
     * Reads the value setStatus stored in the same private preferences and returns UNKNOWN if
     * nothing has been written; valueOf turns the stored enum name back into the constant.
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
     * Static so other components can read the playlist, or seed it with the setter, so that EXPAND
     * or SAVE can run without a preceding LOAD.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio70524_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * commit writes synchronously, so getStatus in another component sees the new value as soon
     * as this returns.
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
     * Reads the status field, so callers set the status first; the filename and playlist id are
     * added only when they are non-null.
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
     * These checks read the persisted status, so they work from any ContextWrapper without a
     * connection to the service, and they reflect only the last status written.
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
            "fr.eldedex.corancomplet.Audio70524.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND =
            "fr.eldedex.corancomplet.Audio70524.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE =
            "fr.eldedex.corancomplet.Audio70524.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL =
            "fr.eldedex.corancomplet.Audio70524.PlaylistManager.action.CANCEL";

    /**
     * Extra keys carry no class prefix, so Audio74424_PlaylistManager uses the same keys, while
     * action and broadcast names include this class's prefix.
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
     * Sent for every failure and cancellation, with EXTRA_STATUS telling which one occurred.
     */
    static final String BROADCAST_ERROR =
            "fr.eldedex.corancomplet.Audio70524.PlaylistManager.broadcast.ERROR";
    static final String BROADCAST_PLAYLIST_LOADED =
            "fr.eldedex.corancomplet.Audio70524.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "fr.eldedex.corancomplet.Audio70524.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED =
            "fr.eldedex.corancomplet.Audio70524.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED =
            "fr.eldedex.corancomplet.Audio70524.PlaylistManager.broadcast.PLAYLIST_SAVED";

    // ---------- END CONSTANTS ----------

    // Private constants
    private static final String PLAYLIST_MANAGER_PREFS_TAG = "fr.eldedex.corancomplet.Audio70524.PlaylistManager";
    /**
     * The preferences name is per class, so each manager keeps its own status under this key.
     */
    private static final String PREF_STATUS = "STATUS";

}
