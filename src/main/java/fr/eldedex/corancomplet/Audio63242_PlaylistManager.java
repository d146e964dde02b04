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
 * Background service that loads, expands and saves the playlist.
 */
public class Audio63242_PlaylistManager extends IntentService  {
    /**
     * The action strings include the class-specific prefix, so an intent addressed to this manager
     * is never handled by the other playlist manager class.
     */
    private static final String ACTION_LOAD_PLAYLIST =
            "fr.eldedex.corancomplet.Audio63242.PlaylistManager.action.LOAD";

    private static final String ACTION_EXPAND_PLAYLIST =
            "fr.eldedex.corancomplet.Audio63242.PlaylistManager.action.EXPAND";

    private static final String ACTION_SAVE_PLAYLIST =
            "fr.eldedex.corancomplet.Audio63242.PlaylistManager.action.SAVE";

    private static final String ACTION_CANCEL =
            "fr.eldedex.corancomplet.Audio63242.PlaylistManager.action.CANCEL";

    // When broadcasting
    private static final String BROADCAST_ERROR =
            "fr.eldedex.corancomplet.Audio63242.PlaylistManager.broadcast.ERROR";

    private static final String BROADCAST_PLAYLIST_LOADED =
            "fr.eldedex.corancomplet.Audio63242.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "fr.eldedex.corancomplet.Audio63242.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "fr.eldedex.corancomplet.Audio63242.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_SAVED =
            "fr.eldedex.corancomplet.Audio63242.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Extra keys have no class-specific prefix, so senders and receivers can use the same keys
     * with either manager.
     */
    private static final String EXTRA_FILENAME =
            "fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME";

    private static final String EXTRA_MAX_AGE_MILLISECS =
            "fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // An error broadcast carries the status and, optionally, the filename
    // or the playlist id.
    private static final String EXTRA_PLAYLIST_ID =
            "fr.eldedex.corancomplet.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS =
            "fr.eldedex.corancomplet.PlaylistManager.extra.STATUS";

    // String array resource IDs used when expanding.
    private static final String EXTRA_FILES_RES_ID =
            "fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Loads and saves the playlist
    private volatile PlaylistStorage fileHandler;

    // The expander is only used if a playlist needs to be expanded
    private volatile PlaylistExpander expander;

    /**
     * This in-memory status is what error and not-loaded broadcasts report. setStatus keeps it in
     * step with the copy in shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Set once a cancel request has been received
    private volatile boolean cancelled;

    // Static so that the playlist persists in memory from one
    // service instance to another.
    private static Playlist currentPlaylist;

    /**
     * Constructor
     */
    public Audio63242_PlaylistManager() {
        // The worker thread name. IntentService handles queued intents one at a time on this
        // thread.
        super("Audio63242_PlaylistManager");
    }

    /**
     * Returns the current playlist. (A static variable is used to store the
     * current playlist so that the the playlist can persist from service to
     * service.)
     */
    static Playlist getCurrentPlaylist() {
        // This value is shared by every instance of this class. It changes only after a successful
        // load or expansion, or through setCurrentPlaylist.
        return currentPlaylist;
    }

    /**
     * Load a playlist. Creates a new PlaylistStorage object.
     * Returns null if the playlist is stale, missing or could not be loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
        // Stays null on every path except a fresh, successful read. Callers treat null as "not
        // loaded" and read the reason from status.
        Playlist playlist = null;

        fileHandler = new PlaylistStorage();

        if (fileHandler != null) {
            try {
                // The time is taken before the load, so the time the load takes is not counted in
                // the file's age.
                long nowMillisecs = System.currentTimeMillis();

                fileHandler.load(this, filename);

                // If the storage task was cancelled, no status is set here. The status stays LOADING
                // until the caller reports the outcome.
                if (!fileHandler.isCancelled()) {
                    if (!fileHandler.hasFailed()) {

                        long ageInMillisecs = nowMillisecs - fileHandler.timestamp;

                        // A maxAge of zero or less turns the age check off. A timestamp in the
                        // future (negative age) counts as stale. For example, with maxAge 86400000
                        // and a file saved 90000000 ms ago, the playlist is STALE and null is
                        // returned.
                        if ((maxAgeInMilliseconds > 0) && ((ageInMillisecs < 0) || (ageInMillisecs > maxAgeInMilliseconds))) {
                            setStatus(PlaylistStatus.STALE);

                        } else {
                            playlist = fileHandler.readPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // A missing file is reported as NOT_FOUND and not as a load error. This lets
                // receivers tell the two cases apart through EXTRA_STATUS.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns the last recorded status of the playlist save/expand/load process
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Each manager class uses its own preferences file, so the two managers keep separate
        // status values.
        SharedPreferences sharedPrefs = context.getSharedPreferences("fr.eldedex.corancomplet.Audio63242.PlaylistManager", Context.MODE_PRIVATE);

        if (sharedPrefs != null) {
            if (sharedPrefs.contains("STATUS")) {
                // The stored string must be a PlaylistStatus constant name, because Enum.valueOf
                // throws for any other name.
                status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Set the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the specified playlist.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty filename, or a null playlist, goes straight to ERROR_SAVING with no
        // write attempted.
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);

            fileHandler = new PlaylistStorage(playlist);

            if (fileHandler != null) {
                try {
                    fileHandler.save(this, filename);
                    // SAVED is set and the broadcast sent only after save returns without an
                    // exception. An IOException falls through to the error path below.
                    setStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);

                    sendBroadcast(intent);

                    return;

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            } else {
                return;
            }
        }

        // The error broadcast carries the filename, which may be null or empty here.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the status of the playlist, changing its internal status, and saving
     * it to shared preferences.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;

        // commit writes synchronously, so a getStatus call from another component sees the new
        // value as soon as this returns.
        SharedPreferences sharedPrefs = this.getSharedPreferences("fr.eldedex.corancomplet.Audio63242.PlaylistManager", Context.MODE_PRIVATE);

        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();

            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status sent is the one set just before the call. Callers must call setStatus before
        // broadcastError.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(intent);
    }

    /**
     * Returns true if the playlist is in the process of expanding
     */
    static boolean isExpanding(ContextWrapper context) {
        // These checks read the persisted status, not the field, so they work from any context
        // without a service instance.
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if the playlist is loading or expanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns true if the playlist is saving or expanding
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Sets up the service
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels any running load or expansion before the service is destroyed.
     */
    @Override
    public void onDestroy() {
        // If the PlaylistExpander and/or PlaylistStorage objects are still working,
        // ask them to cancel. The PlaylistStorage object is left alone while saving.

        if (status != PlaylistStatus.SAVING) {
            // The storage task is not cancelled while SAVING, so destroying the service does not
            // interrupt a write in progress.
            if (fileHandler != null) {
                if (fileHandler.isPending() || fileHandler.isRunning()) {
                    fileHandler.state = TaskState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Handles the load, expand and save requests.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // Each branch sets a status first, so isLoadingOrExpanding and similar checks see the
            // work as soon as it starts.
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is missing, the maximum age is 24 hours (86400000 ms).
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // default = 24 hours

                if ((filename != null) && (!"".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // The load may have been cancelled in the meantime.

                    if ((cancelled == true) || ((fileHandler != null) && (fileHandler.isCancelled() == true)) || ((expander != null) && (expander.isCancelled() == true))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // The shared playlist is replaced only on a successful load. A
                                // failed or stale load keeps the previous playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }

                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(Audio63242_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The status tells receivers why nothing was loaded: STALE, NOT_FOUND,
                            // ERROR_LOADING, or LOADING when the storage task was cancelled.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                boolean saveAfterExpanding = false;

                // Expand the current playlist

                Playlist loadedPlaylist = currentPlaylist;

                // Expansion works on the playlist already in memory. With none loaded, it reports
                // ERROR_EXPANDING with no id.
                if (loadedPlaylist != null) {
                    String playlistId = loadedPlaylist.getId();

                    // Each resource id defaults to 0 if the extra is missing.
                    int fileResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titleResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypeResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    // Save after expanding only if asked to and the filename isn't empty.
                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // A null filename passes this check, so saving can still be requested.
                    // savePlaylist then rejects the null filename with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A cancel request may have arrived before expansion begins.

                    Playlist expandedPlaylist = null;

                    // This is the cancel flag set by onStartCommand. When it is set, no expander
                    // is created for this request.
                    if (cancelled == true) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loadedPlaylist.getId());
                        return;

                    } else if (loadedPlaylist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            expander = new PlaylistExpander(loadedPlaylist.getId(), loadedPlaylist.getName());

                            if (expander != null) {
                                String[] fileResources =
                                       resources.getStringArray(fileResourceId);

                                String[] titleResources =
                                        resources.getStringArray(titleResourceId);

                                String[] descriptionResources =
                                        resources.getStringArray(descriptionResourceId);

                                String[] trackTypeResources =
                                        resources.getStringArray(trackTypeResourceId);

                                expandedPlaylist = expander.setExpandMode(loadedPlaylist.getExpandMode()).setPlaylistMode(loadedPlaylist.getPlaylistMode()).setRepeatMode(loadedPlaylist.getRepeatMode()).setOwner(loadedPlaylist.getOwner()).setTracks(fileResources, titleResources, descriptionResources, trackTypeResources).build();
                            }
                        }
                    }

                    // The expander may have been cancelled during build by onStartCommand or
                    // onDestroy. Cancellation takes priority over any result.
                    if ((expander != null) && (expander.isCancelled() == true)) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The expanded playlist replaces the loaded one before the broadcast,
                            // so receivers can read it through getCurrentPlaylist.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        if (saveAfterExpanding == true) {

                            // The save runs only after the EXPANDED broadcast, so status moves
                            // EXPANDED → SAVING → SAVED or ERROR_SAVING.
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

            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // onHandleIntent already runs on a worker thread, so the
                // playlist can be saved directly.

                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }else if (ACTION_CANCEL.equals(action)) {

            }
        }
    }

    /**
     * Handles a cancel request as soon as it arrives: flags the service as
     * cancelled, cancels the running storage and expander tasks and stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                // This runs on the main thread before the intent is queued, so a cancel takes
                // effect while a long load or expansion is still running on the worker thread.
                cancelled = true;

                if (status != PlaylistStatus.SAVING && fileHandler != null) {
                    // Unlike onDestroy, a cancel request also cancels a save in progress.
                    fileHandler.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        // The cancel intent is still queued through super, so it reaches onHandleIntent, where it
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
