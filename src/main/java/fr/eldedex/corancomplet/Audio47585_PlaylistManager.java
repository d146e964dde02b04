/*
 * Accepts playlist load, expand and save requests, handles them one after another on a background
 * worker, and announces each result by broadcast. Loading reads a stored playlist, refuses it when
 * its timestamp falls outside a maximum age, and places it in the static currentPlaylist.
 * Expanding rebuilds that playlist from four string-array resources, and saving writes it to a
 * named file. Each step stores its status in a field and in private preferences, which the static
 * helpers read from any context. Cancel intents act when they arrive, so they reach work already
 * in progress.
 */
package fr.eldedex.corancomplet;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Every request is an intent carrying one of the four actions below; onStartCommand inspects it on
 * the main thread before IntentService queues it for onHandleIntent.
 */
public class Audio47585_PlaylistManager extends IntentService {

    // Action names
    private static final String ACTION_SAVE = "fr.eldedex.corancomplet.Audio47585.PlaylistManager.action.SAVE";
    private static final String ACTION_LOAD = "fr.eldedex.corancomplet.Audio47585.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "fr.eldedex.corancomplet.Audio47585.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "fr.eldedex.corancomplet.Audio47585.PlaylistManager.action.CANCEL";

    // Extra names
    private static final String EXTRA_FILENAME = "fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Only expand reads this; with it set and a file name present, the expanded playlist is saved
     * under EXTRA_FILENAME too.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Only load reads this; zero or a negative value disables the age check.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Carries a PlaylistStatus name on ERROR and PLAYLIST_NOT_LOADED broadcasts.
     */
    private static final String EXTRA_STATUS = "fr.eldedex.corancomplet.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "fr.eldedex.corancomplet.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * SAVED and LOADED carry the file name, NOT_LOADED adds the status, EXPANDED carries the
     * playlist id, and ERROR carries the status with the file name or id when known; all use
     * CATEGORY_DEFAULT.
     */
    private static final String PLAYLIST_SAVED = "fr.eldedex.corancomplet.Audio47585.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_LOADED = "fr.eldedex.corancomplet.Audio47585.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = "fr.eldedex.corancomplet.Audio47585.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = "fr.eldedex.corancomplet.Audio47585.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ERROR = "fr.eldedex.corancomplet.Audio47585.PlaylistManager.broadcast.ERROR";

    /**
     * Preferences file keeping the last status under PREFS_STATUS, readable after the service has
     * stopped.
     */
    private static final String PREFS_NAME = "fr.eldedex.corancomplet.Audio47585.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";
    /**
     * Storage object for the latest load or save, replaced each time; cancel may mark it from the
     * main thread, hence volatile.
     */
    private volatile PlaylistStorage cache;
    private volatile PlaylistExpander expander;
    /**
     * Written on the main thread by cancel and read on the worker; never cleared in this class, so
     * it lasts for this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Last status kept in memory; it decides whether cancel may touch cache and supplies
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static and shared with callers; expand and save use its current value, so it must be filled
     * by a LOAD or setCurrentPlaylist first.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Reads the persisted status from any context without the service instance; UNKNOWN when no
     * value has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The stored string is the enum name written by setStatus, turned back into the constant
        // by valueOf.
        if (settings != null) { if (settings.contains(PREFS_STATUS)) { status = PlaylistStatus.valueOf(settings.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name())); } }
        return status;
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    /**
     * These test the persisted value, so finished or failed states such as SAVED or ERROR_LOADING
     * count as not busy.
     */
    static boolean isExpanding(ContextWrapper context) {return getStatus(context) == PlaylistStatus.EXPANDING; }
    static boolean isSavingOrExpanding(ContextWrapper context) { PlaylistStatus status = getStatus(context); return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING); }
    static boolean isLoadingOrExpanding(ContextWrapper context) { PlaylistStatus status = getStatus(context); return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);}

    public Audio47585_PlaylistManager() { super("Audio47585_PlaylistManager"); }

    @Override
    public void onCreate() { super.onCreate(); }

    /**
     * Called on the main thread for each start before queuing, so a cancel lands while the worker
     * may still be busy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // A save in progress keeps its cache untouched and completes; loads are stopped
                // through cache.state and expansion through expander.cancel(). The cancel intent
                // is still queued and is ignored by onHandleIntent.
                cancelled = true; if ((status != PlaylistStatus.SAVING) && (cache != null)) cache.state = TaskState.CANCELLED; if (expander != null) expander.cancel(); stopSelf(); } }
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onDestroy() {
        // On destruction, only work still pending or running is cancelled, and a save is again
        // left to complete.
        if ((status != PlaylistStatus.SAVING) && (cache != null) && (cache.isPending() || cache.isRunning())) cache.state = TaskState.CANCELLED; if ((expander != null) && (expander.isPending() || expander.isRunning())) expander.cancel(); super.onDestroy(); }
    @Override
    protected void onHandleIntent(Intent intent) {
        // LOADING is stored first so pollers see the load before any extra is read.
        String fileName = null; if (intent != null) { final String action = intent.getAction(); if (ACTION_LOAD.equals(action)) { setStatus(PlaylistStatus.LOADING);
                fileName = intent.getStringExtra(EXTRA_FILENAME);
                // default maximum age: one day
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // Without a non-empty file name nothing is read and ERROR_LOADING is reported.
                if ((fileName != null) && (!"".equals(fileName))) { Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillisecs);
                // Cancellation checked after the load overrides its result: a playlist already
                // read is discarded and CANCELLED_LOADING broadcast.
                if (cancelled || ((cache != null) && (cache.isCancelled())) || ((expander != null) && (expander.isCancelled()))) { setStatus(PlaylistStatus.CANCELLED_LOADING); broadcastError(fileName, null);
                } else if (loadedPlaylist != null) { if (loadedPlaylist != null) { Intent broadcastIntent = new Intent(); broadcastIntent.setAction(PLAYLIST_LOADED); broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); currentPlaylist = loadedPlaylist; broadcastIntent.putExtra(EXTRA_FILENAME, fileName); sendBroadcast(broadcastIntent); } } else {
                    // Nothing was returned; EXTRA_STATUS gives the reason set in loadPlaylist, for
                    // example NOT_FOUND or STALE.
                    Intent broadcastIntent = new Intent(); broadcastIntent.setAction(PLAYLIST_NOT_LOADED); broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); broadcastIntent.putExtra(EXTRA_STATUS, status.name()); broadcastIntent.putExtra(EXTRA_FILENAME, fileName); sendBroadcast(broadcastIntent); }
                } else { setStatus(PlaylistStatus.ERROR_LOADING); broadcastError(fileName, null); }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion starts from currentPlaylist; if it is null, ERROR_EXPANDING goes out
                // without file name or id.
                setStatus(PlaylistStatus.EXPANDING); final Playlist playlistToExpand = currentPlaylist; String playlistId = null; if (playlistToExpand != null) { playlistId = playlistToExpand.getId();
                // The caller is expected to supply all four array resource ids; setTracks receives
                // the four arrays together.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0); final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0); final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                // The save follows only with the flag set and a name other than the empty string;
                // a null name gets through here and savePlaylist answers with ERROR_SAVING.
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0); fileName = intent.getStringExtra(EXTRA_FILENAME); boolean saveAfterExpanding = false; if ((!"".equals(fileName)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))) saveAfterExpanding = true;
                Playlist expandedPlaylist = null;
                // The expander is built from the source id and name, copies its modes and owner,
                // then builds from the arrays; being stored in the field before build() lets a
                // concurrent cancel reach it.
                if (cancelled) { setStatus(PlaylistStatus.CANCELLED_EXPANDING); broadcastError(null, playlistToExpand.getId()); return; } else if (playlistToExpand != null) { final Resources resources = this.getResources(); if (resources != null) { expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName()); if (expander != null) { final String[] files = resources.getStringArray(filesResId); final String[] titles = resources.getStringArray(titlesResId); final String[] descriptions = resources.getStringArray(descriptionsResId); final String[] trackTypes = resources.getStringArray(trackTypesResId); expandedPlaylist = expander.setExpandMode(playlistToExpand.getExpandMode()).setPlaylistMode(playlistToExpand.getPlaylistMode()).setRepeatMode(playlistToExpand.getRepeatMode()).setOwner(playlistToExpand.getOwner()).setTracks(files, titles, descriptions, trackTypes).build(); } } }
                // A cancelled expander overrides the result; otherwise the new playlist replaces
                // currentPlaylist and is broadcast before any save, giving EXPANDED, then SAVING,
                // then SAVED or ERROR_SAVING.
                if ((expander != null) && (expander.isCancelled())) { setStatus(PlaylistStatus.CANCELLED_EXPANDING); broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) { setStatus(PlaylistStatus.EXPANDED); if (expandedPlaylist != null) { Intent broadcastIntent = new Intent(); broadcastIntent.setAction(PLAYLIST_EXPANDED); broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); currentPlaylist = expandedPlaylist; broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId()); sendBroadcast(broadcastIntent); } if (saveAfterExpanding) { savePlaylist(expandedPlaylist, fileName); }
                } else { setStatus(PlaylistStatus.ERROR_EXPANDING); broadcastError(null, playlistId); }
                } else { setStatus(PlaylistStatus.ERROR_EXPANDING); broadcastError(null, null); }
            } else if (ACTION_SAVE.equals(action)) { setStatus(PlaylistStatus.SAVING); fileName = intent.getStringExtra(EXTRA_FILENAME); savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            } } }
    /**
     * Yields a playlist only for a fresh stored copy; otherwise it returns null with the cause in
     * status.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) { Playlist playlist = null; cache = new PlaylistStorage(); if (cache != null){
        // Age counts from the time taken just before load. Example: with a one-day maximum, a copy
        // 100000000 ms old is STALE, a negative age is stale as well, and a maximum of 0 accepts
        // any age. A cancelled load sets no status here.
        try { final long millisecs = System.currentTimeMillis(); cache.load(this, fileName); if ((!cache.isCancelled()) && (!cache.hasFailed())) { long age = millisecs - cache.timestamp; if((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) { setStatus(PlaylistStatus.STALE); } else { playlist = cache.readPlaylist(this); setStatus(PlaylistStatus.FRESH); } } else if (!cache.isCancelled()) { setStatus(PlaylistStatus.ERROR_LOADING); } }
        catch(FileNotFoundException fileNotFoundException) { setStatus(PlaylistStatus.NOT_FOUND); }
        catch(IOException e) { e.printStackTrace(); setStatus(PlaylistStatus.ERROR_LOADING); } } return playlist; }
    /**
     * Uses a new storage object around the playlist; a null playlist, a null or empty name, or an
     * IOException all end in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) { if ((playlist != null) && (fileName != null) && (!"".equals(fileName))) { setStatus(PlaylistStatus.SAVING); cache = new PlaylistStorage(playlist); if (cache != null) { try {
        // The return bypasses the failure reporting at the end of the method.
        cache.save(this, fileName); setStatus(PlaylistStatus.SAVED); Intent broadcastIntent = new Intent(); broadcastIntent.setAction(PLAYLIST_SAVED); broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); broadcastIntent.putExtra(EXTRA_FILENAME, fileName); sendBroadcast(broadcastIntent); return; }
        catch (IOException ioe) { ioe.printStackTrace(); } } } setStatus(PlaylistStatus.ERROR_SAVING); broadcastError(fileName, null); }
    /**
     * Sets the field and the preference together; commit() is synchronous, so pollers see the
     * value before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) { SharedPreferences.Editor editor = settings.edit(); if (editor != null) { editor.putString(PREFS_STATUS, status.name()); editor.commit(); } } }
    /**
     * Uses the current status field, so the failure status must be set beforehand; null file name
     * or id extras are omitted.
     */
    private void broadcastError(String fileName, String playlistId) { Intent broadcastIntent = new Intent(); broadcastIntent.setAction(ERROR); broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); broadcastIntent.putExtra(EXTRA_STATUS, status.name()); if (fileName != null) broadcastIntent.putExtra(EXTRA_FILENAME, fileName); if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId); sendBroadcast(broadcastIntent); }
}
