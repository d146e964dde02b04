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
 * Runs each start intent one at a time on a worker thread. onStartCommand and onDestroy run on the
 * main thread, so they share storage, expander, cancelled and status with the worker through
 * volatile fields.
 */
public class Audio63145_PlaylistManager extends IntentService {
    /**
     * Static, so the loaded or expanded playlist is kept for the whole process, across service
     * instances. getCurrentPlaylist and setCurrentPlaylist reach it without a running service.
     */
    private static Playlist currentPlaylist;
    private volatile PlaylistStorage storage;
    private volatile PlaylistExpander expander;
    /**
     * Only ever set to true here, by ACTION_CANCEL. Once set, every later load or expand handled
     * by this instance reports as cancelled.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Name of the shared preferences file in which the status is stored.
     */
    private static final String PREF_NAME
            = "fr.eldedex.corancomplet.Audio63145.PlaylistManager";

    /**
     * Key of the stored status within {@link #PREF_NAME}.
     */
    private static final String PREF_STATUS = "STATUS";

    /**
     * Action indicating the service should load a playlist from storage.
     * <p/>
     * The filename of the file that the playlist will be loaded from should be
     * specified in the {@link #EXTRA_FILENAME} extra.
     */
    public static final String ACTION_LOAD
            = "fr.eldedex.corancomplet.Audio63145.PlaylistManager.action.LOAD";

    /**
     * Action indicating the service should expand the current playlist with the
     * track resources given in the extras.  This will only work if a playlist is
     * currently loaded.
     */
    public static final String ACTION_EXPAND
            = "fr.eldedex.corancomplet.Audio63145.PlaylistManager.action.EXPAND";

    /**
     * Action indicating the service should save the current playlist to
     * storage.
     * <p/>
     * The filename of the file that this saved playlist should be written to
     * should be specified in the {@link #EXTRA_FILENAME} extra.
     */
    public static final String ACTION_SAVE
            = "fr.eldedex.corancomplet.Audio63145.PlaylistManager.action.SAVE";

    /**
     * Action indicating that an active <b>load</b>, <b>expand</b>, or
     * <b>save</b> operation should be cancelled.
     */
    public static final String ACTION_CANCEL
            = "fr.eldedex.corancomplet.Audio63145.PlaylistManager.action.CANCEL";

    /**
     * Name of a string extra specifying a filename to read from or write to.
     */
    public static final String EXTRA_FILENAME
            = "fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME";

    /**
     * Name of a long extra (in milliseconds) specifying the maximum
     * age of stored playlist data from which playlist data can be loaded.  If
     * this value is exceeded, {@link #ACTION_LOAD} will result in a status of
     * {@link PlaylistStatus#STALE} instead of {@link PlaylistStatus#FRESH} and
     * <b>the playlist will not be loaded.</b>
     * <p/>
     * If not specified, the default of {@link #DEFAULT_MAX_AGE_MILLISECS}
     * will be used instead.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS
            = "fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Name of an int extra specifying the resource ID of the string array
     * in which the list of Quran surah files are listed.
     */
    public static final String EXTRA_FILES_RES_ID
            = "fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Name of an int extra specifying the resource ID of the string array
     * in which the list of Quran surah titles are listed.
     */
    public static final String EXTRA_TITLES_RES_ID
            = "fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Name of an int extra specifying the resource ID of the string array
     * in which the list of Quran surah descriptions are listed.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID
            = "fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Name of an int extra specifying the resource ID of the string array
     * in which the list of Quran surah track types are listed.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID
            = "fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Name of a boolean extra specifying whether the expanded playlist
     * should be saved to the file named in {@link #EXTRA_FILENAME} after it
     * has been expanded.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING
            = "fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Broadcast intent sent after a playlist file has been saved successfully.
     */
    public static final String BROADCAST_PLAYLIST_SAVED
            = "fr.eldedex.corancomplet.Audio63145.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast intent sent after a playlist file has been loaded successfully.
     */
    public static final String BROADCAST_PLAYLIST_LOADED
            = "fr.eldedex.corancomplet.Audio63145.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast intent sent after a playlist file failed to be loaded.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED
            = "fr.eldedex.corancomplet.Audio63145.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Broadcast intent sent after the current playlist has been successfully
     * expanded.
     * <p/>
     * The ID of the playlist is included as an extra under the identifier
     * {@link #EXTRA_PLAYLIST_ID}.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED
            = "fr.eldedex.corancomplet.Audio63145.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast intent sent after an error has occurred.
     * <p/>
     * Error broadcasts include the {@link #EXTRA_STATUS} and, where known, the
     * {@link #EXTRA_FILENAME} or {@link #EXTRA_PLAYLIST_ID}.
     */
    public static final String BROADCAST_ERROR
            = "fr.eldedex.corancomplet.Audio63145.PlaylistManager.broadcast.ERROR";

    /**
     * Name of an extra specifying the status being broadcast during an error
     * broadcast.
     *
     * @see #BROADCAST_ERROR
     */
    public static final String EXTRA_STATUS
            = "fr.eldedex.corancomplet.PlaylistManager.extra.STATUS";

    /**
     * Name of an extra specifying the ID of the playlist just expanded or
     * concerned by an error
     *
     * @see #BROADCAST_PLAYLIST_EXPANDED
     * @see #BROADCAST_ERROR
     */
    public static final String EXTRA_PLAYLIST_ID
            = "fr.eldedex.corancomplet.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * The default maximum age of stored playlist data, in milliseconds.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;



    /**
     * Retrieves the currently loaded playlist.
     *
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() {
        // May be null until a load or expand succeeds, or after setCurrentPlaylist(null).
        return Audio63145_PlaylistManager.currentPlaylist;
    }

    public Audio63145_PlaylistManager() {
        super("Audio63145_PlaylistManager");
    }

    /**
     * Returns null whenever the data is stale, missing, unreadable, failed or cancelled. The
     * reason is then in status, which setStatus has already persisted.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist newPlaylist = null;
        // Stored in the field so onStartCommand and onDestroy can mark this load as cancelled
        // while it runs.
        storage = new PlaylistStorage();

        if (storage != null) {
            try {
                // The clock is read before load, so the time spent reading is not counted in the
                // age.
                final long currentTimeMillisecs = System.currentTimeMillis();
                storage.load(this, filename);

                if (!storage.isCancelled() && !storage.hasFailed()) {
                    final long ageMillisecs =
                            currentTimeMillisecs - storage.timestamp;

                    // A max age of zero or less turns the age check off. A negative age means a
                    // stored timestamp later than now, and it counts as stale too. For example,
                    // with the one-day default of 86,400,000 ms, saved at 1,000 and now
                    // 86,401,500, the age is 86,400,500, which gives STALE and no playlist.
                    if (maxAgeMillisecs > 0
                            && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        newPlaylist = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }

                } else if (!storage.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException exception) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exception) {
                exception.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return newPlaylist;
    }

    /**
     * Reads the last internally stored status of the Playlist Manager service.
     *
     * @param context context to which access to shared preferences will be
     *            delegated
     * @return the status of this service
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences managerPref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

        if (managerPref != null && managerPref.contains(PREF_STATUS)) {
            result = PlaylistStatus.valueOf(managerPref.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * Stores a playlist in a static variable within this service for later
     * retrieval when calling {@link #getCurrentPlaylist} .
     *
     * @param playlist the playlist to store in this service
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio63145_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Saves a playlist to storage.
     *
     * @param playlist the playlist to save
     * @param filename the name of the file to write to
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty filename, or no playlist, skips writing and falls through to
        // ERROR_SAVING, with a null filename extra when the name was null.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStorage(playlist);

            if (storage == null) {
                return;
            }

            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                final Intent successIntent = new Intent();
                successIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                successIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(successIntent);
                // Returns here so a successful save does not reach the error status below.
                return;
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

        // Also reached when save throws; the exception is only printed.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets and persistently stores the current status of the Playlist Manager
     * for this app.  {@link android.content.SharedPreferences} is utilized to
     * store the status.
     *
     * @param newStatus the new status
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field is set first because broadcastError and the not-loaded broadcast read status,
        // not the stored preference.
        status = newStatus;
        SharedPreferences managerPref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        if (managerPref != null) {
            SharedPreferences.Editor editor = managerPref.edit();

            if (editor != null) {
                editor.putString(PREF_STATUS, newStatus.name());
                // commit writes synchronously, so getStatus sees the new value as soon as this
                // returns.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts information about an error that occurred to other components
     * of this application, together with the current status.
     *
     * @param filename   the name of the file being loaded or saved when an error
     *                   occurred, or null
     * @param playlistId the ID of the playlist that was being expanded, or null
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(errorIntent);
    }

    /**
     * These checks read the persisted status, which keeps its last value after the service stops,
     * not the live state of a running instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A storage that is saving is left running, so destroying the service does not cancel a
        // write in progress.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage
                .isRunning())) {
            storage.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Set before the filename check so readers see LOADING while the intent is being
                // handled.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                DEFAULT_MAX_AGE_MILLISECS);

                // An empty or missing filename is reported through BROADCAST_ERROR, not
                // BROADCAST_PLAYLIST_NOT_LOADED.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist newPlaylist =
                            loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation wins over a result: even a playlist that loaded is dropped if a
                    // cancel arrived meanwhile.
                    if (cancelled
                            || (storage != null && storage.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (newPlaylist != null) {
                        if (newPlaylist != null) {
                            final Intent successIntent = new Intent();
                            successIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced only on success. Stale, missing or
                            // failed loads keep the previous one.
                            Audio63145_PlaylistManager.currentPlaylist = newPlaylist;
                            successIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(successIntent);
                        }
                    } else {
                        // Reached for STALE, NOT_FOUND, ERROR_LOADING or a failed storage.
                        // EXTRA_STATUS tells which.
                        final Intent failIntent = new Intent();
                        failIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        failIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        failIntent.putExtra(EXTRA_STATUS, status.name());
                        failIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(failIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = Audio63145_PlaylistManager.currentPlaylist;

                if (playlist != null) {
                    // The ID is taken before expanding so the error broadcasts can name the
                    // playlist even when no new one is built.
                    final String playlistId = playlist.getId();
                    // A missing resource ID extra gives 0. Resources.getStringArray(0) throws
                    // Resources.NotFoundException, which is not caught here.
                    final int filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check. When saving is requested, savePlaylist
                    // then rejects it and broadcasts ERROR_SAVING after the expansion succeeded.
                    final boolean saveAfterExpanding =
                            !"".equals(filename)
                                    && intent.getBooleanExtra(
                                    EXTRA_SAVE_AFTER_EXPANDING, false);
                    final Playlist newPlaylist;

                    if (cancelled) {
                        newPlaylist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        final Resources res = getResources();

                        if (res != null) {
                            // Stored in the field so a cancel from onStartCommand or onDestroy can
                            // reach it while build runs.
                            expander = new PlaylistExpander(
                                    playlist.getId(), playlist.getName()
                            );

                            if (expander != null) {
                                final String[] files =
                                        res.getStringArray(filesResId);
                                final String[] titles =
                                        res.getStringArray(titlesResId);
                                final String[] descriptions =
                                        res.getStringArray(descriptionsResId);
                                final String[] fileTypes =
                                        res.getStringArray(trackTypesResId);
                                // The new playlist keeps the expand, shuffle and repeat modes and
                                // the owner of the current one, and takes its tracks from the four
                                // resource arrays.
                                newPlaylist = expander.setExpandMode(playlist.getExpandMode()).setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode()).setOwner(playlist.getOwner()).setTracks(files, titles, descriptions, fileTypes).build();
                            } else {
                                newPlaylist = null;
                            }
                        } else {
                            newPlaylist = null;
                        }
                    } else {
                        newPlaylist = null;
                    }

                    // A cancelled expander takes priority, even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (newPlaylist != null) {
                            final Intent successIntent = new Intent();
                            successIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast is sent, so receivers that call
                            // getCurrentPlaylist see the expanded playlist.
                            Audio63145_PlaylistManager.currentPlaylist = newPlaylist;
                            successIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    newPlaylist.getId());
                            sendBroadcast(successIntent);
                        }

                        if (saveAfterExpanding) {
                            // The save runs on the same worker, after the EXPANDED broadcast, and
                            // sets its own SAVING, SAVED or ERROR_SAVING status.
                            savePlaylist(newPlaylist, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No playlist is loaded, so the error carries neither a filename nor a
                    // playlist ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, but only for valid input.
                setStatus(PlaylistStatus.SAVING);
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(Audio63145_PlaylistManager.currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel reaches a load or
        // expand already running instead of waiting behind it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (status != PlaylistStatus.SAVING && storage != null) {
                storage.state = TaskState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }

        // The super call still queues the intent, cancel included, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
