/*
 * Serves playlist LOAD, EXPAND and SAVE requests in sequence on the IntentService worker thread,
 * while onStartCommand intercepts CANCEL on the main thread so it can stop a task that is already
 * running. Each stage is recorded as a PlaylistStatus, kept in a volatile field and mirrored into
 * a private SharedPreferences file that the static getStatus and is-checks read from any context.
 * The working playlist lives in a static field across instances: LOAD and EXPAND replace it on
 * success, and EXPAND and SAVE take their input from it. Outcomes are announced by broadcasts
 * carrying a filename or playlist id, and failures by an ERROR broadcast that carries the status
 * name.
 */
package fr.eldedex.corancomplet;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio63061_PlaylistManager extends IntentService {

    /**
     * Shared by all instances in the process; it changes only on a successful LOAD or EXPAND or
     * through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    private volatile PlaylistStorage playlistFile = null;
    private volatile PlaylistExpander expander = null;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Raised by CANCEL and never reset in this class, so every LOAD or EXPAND this instance
     * handles afterwards reports cancellation.
     */
    private volatile boolean cancelled = false;

    public Audio63061_PlaylistManager() {
        super("Audio63061_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return(currentPlaylist);
    }

    /**
     * Returns null when the load is cancelled, fails, the file is missing, or the data is stale;
     * the status says why, except for cancel, where it stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSeconds) {
        Playlist playlist = null;

        playlistFile = new PlaylistStorage();
        if(playlistFile != null) {
            try {
                // Taken before loading, so the age is judged from the moment the request began.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);

                // Don't proceed if the file loading was cancelled or there was an error.
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    if (playlistFile.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return(null);
                }

                long delta = now - playlistFile.timestamp;
                // Zero or a negative max age skips this test; a negative delta means the stored
                // timestamp is ahead of the clock. With the default of 86,400,000 ms, data stored
                // 30 hours ago gives 108,000,000, which is over the limit, so the status becomes
                // STALE and the playlist is not read.
                if (maxAgeMilliSeconds > 0 && (delta < 0 || delta > maxAgeMilliSeconds)) {
                    // the playlist is stale
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = playlistFile.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch(FileNotFoundException e) {
                // This catch has to precede the IOException catch, because Java rejects a subclass
                // catch after its superclass; it maps a missing file to NOT_FOUND instead of
                // ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return(playlist);
    }

    /**
     * Reads the stored status, so it works even when no instance of the service exists; it returns
     * UNKNOWN if no status was ever written.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences("fr.eldedex.corancomplet.Audio63061.PlaylistManager", Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains("STATUS")) {
            String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException on a name that is not an enum constant,
            // which is why only setStatus writes this key.
            status = PlaylistStatus.valueOf(statusName);
        }

        return(status);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Ends with SAVED and a PLAYLIST_SAVED broadcast on success; a null playlist, a null or empty
     * name, or an IOException from save lead to ERROR_SAVING instead.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            playlistFile = new PlaylistStorage(playlist);
            if(playlistFile != null) {
                try {
                    playlistFile.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();
                    intent.setAction("fr.eldedex.corancomplet.Audio63061.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);

                    return;
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Must run before broadcastError, which reads the status field to fill the ERROR intent.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is set first, then the preferences; commit is synchronous, so any getStatus after
     * this returns reads the new status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences("fr.eldedex.corancomplet.Audio63061.PlaylistManager", Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("fr.eldedex.corancomplet.Audio63061.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.STATUS", status.name());

        if(filename != null) {
            intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", filename);
        }
        if(playlistId != null) {
            intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(intent);
    }

    /**
     * isLoadingOrExpanding and isSavingOrExpanding also count EXPANDING, since an expand can end in a save.
     */
    static boolean isExpanding(ContextWrapper context) {
        return(getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is never cancelled here, so the service being destroyed cannot
        // interrupt a save midway.
        if(status != PlaylistStatus.SAVING) {
            // Cancel the playlist file task when it's either loading or saving.
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }

        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();

            if ("fr.eldedex.corancomplet.Audio63061.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME");
                // Defaults to one day; passing zero or less turns the staleness test off.
                long maxAgeMillsecs = intent.getLongExtra("fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                Playlist playlist = null;
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillsecs);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Tested only after the load returns, since a CANCEL may arrive from the main
                // thread mid-load. An expander still held from an earlier cancelled EXPAND on this
                // instance also counts as a cancel.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    if (playlist != null) {
                        Intent notification = new Intent();
                        notification.setAction("fr.eldedex.corancomplet.Audio63061.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        notification.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        notification.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(notification);
                    }
                } else {
                    Intent notification = new Intent();
                    notification.setAction("fr.eldedex.corancomplet.Audio63061.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notification.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status left by loadPlaylist, such as NOT_FOUND, STALE or ERROR_LOADING,
                    // tells receivers why nothing was loaded.
                    notification.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.STATUS", status.name());
                    notification.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(notification);
                }
            } else if ("fr.eldedex.corancomplet.Audio63061.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                String playlistId = null;
                int filesResId = 0;
                int titleResId = 0;
                int descResId = 0;
                int typeResId = 0;
                String filename = "";
                boolean saveAfterExpanding = false;

                String[] files = null;
                String[] titles = null;
                String[] descs = null;
                String[] types = null;

                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    playlistId = playlist.getId();

                    // Unpack EXPAND intent data
                    filesResId = intent.getIntExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID", 0);
                    titleResId = intent.getIntExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descResId = intent.getIntExtra("fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    typeResId = intent.getIntExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME");
                    // A null filename also passes here, so the save flag is read, and savePlaylist
                    // then fails the null name with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // Handles a cancel that arrived before any resources were read; the status
                    // test further down keeps it from being broadcast again.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;

                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                files = res.getStringArray(filesResId);
                                titles = res.getStringArray(titleResId);
                                descs = res.getStringArray(descResId);
                                types = res.getStringArray(typeResId);

                                playlist = expander.setExpandMode(playlist.getExpandMode()).setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode()).setOwner(playlist.getOwner()).setTracks(files, titles, descs, types).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }

                    // Checked in this order: a cancel before expanding, then a cancel inside the
                    // expander, then whether a playlist was built at all.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the request was cancelled before expanding.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent notification = new Intent();
                            notification.setAction("fr.eldedex.corancomplet.Audio63061.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            notification.addCategory(Intent.CATEGORY_DEFAULT);
                            // Updated before sending, so a receiver that calls getCurrentPlaylist
                            // gets the expanded playlist.
                            currentPlaylist = playlist;
                            notification.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(notification);
                        }

                        // Saving happens in this same request, so the status goes from EXPANDED to
                        // SAVING and ends at SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("fr.eldedex.corancomplet.Audio63061.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("fr.eldedex.corancomplet.Audio63061.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            final String action = intent.getAction();
            if("fr.eldedex.corancomplet.Audio63061.PlaylistManager.action.CANCEL".equals(action)) {
                // Runs on the main thread before the intent joins the queue, so the flag and
                // cancels below reach the task currently running on the worker thread.
                cancelled = true;

                // A save is allowed to finish; any other storage task is marked cancelled through
                // its state field.
                if(status != PlaylistStatus.SAVING && playlistFile != null) { playlistFile.state = TaskState.CANCELLED; }
                if(expander != null) { expander.cancel(); }

                // Stopping triggers onDestroy; the intent is still handed to the superclass below,
                // and onHandleIntent does nothing with CANCEL.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
