/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread. A
 * CANCEL request is caught earlier, in onStartCommand on the main thread, so it can interrupt work
 * already running. Each step records a PlaylistStatus in a volatile field and in a private
 * SharedPreferences file, so the static getStatus and is-checks can report progress to any
 * component holding a context. A loaded or expanded playlist is kept in a static field shared
 * across instances, so EXPAND and SAVE act on whatever the last LOAD, EXPAND or setCurrentPlaylist
 * left there. Results go out as broadcasts carrying the filename or playlist id, and failures go
 * out as an ERROR broadcast carrying the status name.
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

public class Audio63042_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives one service instance; only a successful LOAD or EXPAND, or
     * setCurrentPlaylist, replaces it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;

    private volatile PlaylistStorage playlistFile = null;
    private volatile PlaylistExpander expander = null;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a CANCEL request sets this and nothing here clears it, so every later LOAD or EXPAND
     * handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled = false;

    public Audio63042_PlaylistManager() {
        super("Audio63042_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return(currentPlaylist);
    }

    /**
     * Returns null when the load is cancelled, fails, the file is missing, or the data is stale;
     * the reason is left in the status, except for cancel, where the status stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSeconds) {
        Playlist playlist = null;

        playlistFile = new PlaylistStorage();
        if(playlistFile != null) {
            try {
                // The clock is read before the load, so the age check measures against when the
                // request started rather than when the read finished.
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
                // A max age of zero or below disables the check, and a negative delta means the
                // stored timestamp lies in the future. Example with the one-day default
                // (86,400,000 ms): data written 25 hours ago gives a delta of 90,000,000, so the
                // status becomes STALE and nothing is read.
                if (maxAgeMilliSeconds > 0 && (delta < 0 || delta > maxAgeMilliSeconds)) {
                    // the playlist is stale
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = playlistFile.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch(FileNotFoundException e) {
                // This catch must come before the IOException catch, since Java rejects a subclass
                // catch placed after its superclass; a missing file becomes NOT_FOUND rather than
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
     * Reads the persisted value rather than a field, so callers see the last stored state even
     * with no service instance alive; it returns UNKNOWN until something has been written.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences("fr.eldedex.corancomplet.Audio63042.PlaylistManager", Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains("STATUS")) {
            String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException for text that is not an enum constant name,
            // so only setStatus should write this key.
            status = PlaylistStatus.valueOf(statusName);
        }

        return(status);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Success ends with SAVED and a PLAYLIST_SAVED broadcast; a null playlist, a null or empty
     * filename, or an IOException from save all fall through to ERROR_SAVING.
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
                    intent.setAction("fr.eldedex.corancomplet.Audio63042.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);

                    return;
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The status is set before broadcastError because that method copies the current status
        // name into the ERROR intent.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field first and then the preferences; commit writes synchronously, so a
     * getStatus call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences("fr.eldedex.corancomplet.Audio63042.PlaylistManager", Context.MODE_PRIVATE);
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
        intent.setAction("fr.eldedex.corancomplet.Audio63042.PlaylistManager.broadcast.ERROR");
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
     * isLoadingOrExpanding and isSavingOrExpanding also report true while EXPANDING, since an expand can end in a save.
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
        // While a save is running the storage task is left alone, so destroying the service does
        // not stop a save midway.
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

            if ("fr.eldedex.corancomplet.Audio63042.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME");
                // Without this extra, data older than one day counts as stale; a value of zero or
                // below accepts data of any age.
                long maxAgeMillsecs = intent.getLongExtra("fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                Playlist playlist = null;
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillsecs);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Checked after loadPlaylist returns, because a CANCEL can arrive on the main
                // thread at any time during the load. A cancelled expander left over from an
                // earlier EXPAND on this instance also turns the load into CANCELLED_LOADING.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    if (playlist != null) {
                        Intent notification = new Intent();
                        notification.setAction("fr.eldedex.corancomplet.Audio63042.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        notification.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        notification.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(notification);
                    }
                } else {
                    Intent notification = new Intent();
                    notification.setAction("fr.eldedex.corancomplet.Audio63042.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notification.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the reason loadPlaylist stored, such as NOT_FOUND, STALE or
                    // ERROR_LOADING; the previous current playlist stays in place.
                    notification.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.STATUS", status.name());
                    notification.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(notification);
                }
            } else if ("fr.eldedex.corancomplet.Audio63042.PlaylistManager.action.EXPAND".equals(action)) {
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
                    // A null filename passes this test, so the save flag is still read, and
                    // savePlaylist later rejects the null name with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // A cancel seen before any resources are read is reported here, and the status
                    // test below keeps it from being reported twice.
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

                    // The order decides the outcome: an earlier cancel wins, then a cancel raised
                    // inside the expander, and only then success or failure, depending on whether
                    // a playlist was built.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the request was cancelled before expanding.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent notification = new Intent();
                            notification.setAction("fr.eldedex.corancomplet.Audio63042.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            notification.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast goes out, so
                            // receivers calling getCurrentPlaylist already get the expanded one.
                            currentPlaylist = playlist;
                            notification.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(notification);
                        }

                        // The save runs within the same request, so the status moves from EXPANDED
                        // to SAVING and then to SAVED or ERROR_SAVING.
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
            } else if ("fr.eldedex.corancomplet.Audio63042.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("fr.eldedex.corancomplet.Audio63042.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            final String action = intent.getAction();
            if("fr.eldedex.corancomplet.Audio63042.PlaylistManager.action.CANCEL".equals(action)) {
                // onStartCommand runs on the main thread before the intent is queued, so this flag
                // and the cancels below reach work already running instead of waiting behind it.
                cancelled = true;

                // A running save is not interrupted; any other storage task is cancelled by
                // setting its state directly.
                if(status != PlaylistStatus.SAVING && playlistFile != null) { playlistFile.state = TaskState.CANCELLED; }
                if(expander != null) { expander.cancel(); }

                // Stopping leads to onDestroy; the CANCEL intent is still passed to the superclass
                // below, and onHandleIntent ignores it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
