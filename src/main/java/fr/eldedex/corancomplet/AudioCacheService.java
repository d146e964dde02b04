/*
 * Runs an Android service that keeps a map of audio items keyed by source URI, starts downloads
 * into a local folder, and saves or loads that map through separate saver and loader services.
 * Requests arrive by binding, through onStartCommand actions, or through direct calls to the
 * public methods. Results come back as broadcasts: three receivers registered in onCreate update
 * the map and the shared fields, then rebroadcast them under AudioCache actions. The fields
 * savingFile, loadingFile, currentFile and pendingFile link the steps of switching files:
 * requestLoad first saves currentFile, and the saver receiver then loads pendingFile whatever the
 * save's outcome.
 */
package fr.eldedex.corancomplet;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements CacheStore by forwarding each call to the held map, so bound clients and the service
 * share one view of every item.
 */
public class AudioCacheService extends Service implements CacheStore {
    private final Handler handler = new Handler();
    /**
     * The map of items. It is replaced as a whole when a load succeeds and set to null in
     * onDestroy, which is why the forwarding methods check it before use.
     */
    CacheStore cache;
    CacheListener listener;
    /**
     * Each receiver is created and registered once in onCreate; null means it is not registered,
     * and onDestroy unregisters it and sets it back to null.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Name of the cache file a saver run is writing. saveCache uses it to drop a repeated request,
     * and the saver receiver uses it to ignore results for any other file.
     */
    String savingFile;
    boolean saving;

    /**
     * Name of the cache file a loader run is reading. startLoad uses it to drop a repeated
     * request, and the loader receiver only accepts results for this name.
     */
    String loadingFile;
    boolean loading;
    /**
     * Cache file that was last loaded successfully. requestLoad saves it before it switches files,
     * and onDestroy saves it again.
     */
    String currentFile = "";
    /**
     * File to load once the save of currentFile reports back, whether that save succeeded, was
     * cancelled or failed.
     */
    String pendingFile = "";

    /**
     * A map exists from construction, so CacheStore calls made before onCreate still reach real
     * data; onCreate replaces it only if it is null or the EMPTY instance.
     */
    public AudioCacheService() {

        this.cache = new AudioCacheMap();
    }

    /**
     * From API 33 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so only
     * broadcasts from inside the app reach it; older platforms have no overload that takes the
     * flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    /**
     * Hands the current map to AudioCacheSaver as a parcelable extra and does no file I/O itself.
     * It does nothing for a null or empty name, when there is no map, or when that name is already
     * being saved. The saving fields are set before the service starts so the saver receiver can
     * match the result by file name.
     */
    private void saveCache(String fileName) {

        if (fileName == null || fileName.length()<=0 || this.cache == null || fileName.equals(this.savingFile))
            return;

        Intent intent = new Intent(this, AudioCacheSaver.class);
        intent.putExtra("fr.eldedex.corancomplet.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
        intent.putExtra("fr.eldedex.corancomplet.extra.FILENAME", fileName);
        this.saving = true;
        this.savingFile = fileName;

        startService(intent);
    }

    /**
     * This and the other overrides down to generatePath forward to the map. When the map is null
     * they return a neutral value: an empty item, empty strings, false, or CacheState.NONE.
     */
    @Override
    public final CacheItem getItem(String fromUri) {
        return this.cache != null
                ? this.cache.getItem(fromUri)
                : CacheItem.empty();
    }

    @Override
    public final String getCacheFolder() {
        return this.cache != null
                ? this.cache.getCacheFolder()
                : "";
    }

    @Override
    public final void setListener(CacheListener l) {
        this.listener = l;
    }

    @Override
    public final void setProgress(String fromUri, int progress) {

        if (this.cache != null)
            this.cache.setProgress(fromUri, progress);
    }

    @Override
    public final void setProgressState(String fromUri, int progress, CacheState state) {

        if (this.cache != null)
            this.cache.setProgressState(fromUri, progress, state);
    }

    @Override
    public final void setStatus(String fromUri, CacheState newState) {

        if (this.cache != null)
            this.cache.setStatus(fromUri, newState);
    }

    @Override
    public final void setFilePath(String fromUri, String toPath) {

        if (this.cache != null)
            this.cache.setFilePath(fromUri, toPath);
    }

    /**
     * Passes the downloader's completion on to app listeners under the AudioCache action, carrying
     * autoPlay through unchanged so a listener can decide whether to start playback.
     */
    final void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {

        Intent intent = new Intent();
        intent.setAction("fr.eldedex.corancomplet.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", fromUri);
        intent.putExtra("fr.eldedex.corancomplet.extra.TO_PATH", toPath);
        intent.putExtra("fr.eldedex.corancomplet.extra.AUTOPLAY", autoPlay);
        sendBroadcast(intent);
    }

    @Override
    public final void setAvailable(String fromUri, boolean newValue) {

        if (this.cache != null)
            this.cache.setAvailable(fromUri, newValue);
    }

    /**
     * Returns true when the request was handled or handed off, not when a file has arrived.
     * Example: with overwrite false, an item that is cached and whose file exists is marked READY
     * and an ALREADY_IN_CACHE broadcast goes out, with no network use. If the item is cached but
     * its file is gone, it falls through to a new download. When DeviceState refuses downloads, it
     * returns false and leaves the status unchanged.
     */
    public final boolean download(String fromUri, boolean overwrite, boolean autoPlay) {

        if (this.cache == null || fromUri == null || fromUri.length() <= 0)
            return false;

        if (!overwrite && this.cache.isCached(fromUri)) {
            String toPath = this.cache.getFilePath(fromUri);
            File f = new File(toPath);
            if (f.exists())
            {
                this.cache.setStatus(fromUri, CacheState.READY);
                Intent intent = new Intent();
                intent.setAction("fr.eldedex.corancomplet.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", fromUri);
                intent.putExtra("fr.eldedex.corancomplet.extra.TO_PATH", toPath);
                intent.putExtra("fr.eldedex.corancomplet.extra.AUTOPLAY", autoPlay);
                sendBroadcast(intent);
                return true;
            }
        }

        if (DeviceState.isDownloadAllowed()) {
            // QUEUED stays in place until the downloader's DOWNLOADING broadcast moves the item
            // on; cancelDownload ignores items that are still in this state.
            this.cache.setStatus(fromUri, CacheState.QUEUED);
            File cacheFolder = new File(this.cache.getCacheFolder());
            // The folder must exist before the downloader writes into it. The boolean result is
            // not checked because mkdirs also returns false when the folder already exists.
            cacheFolder.mkdirs();
            // The target path is stored in the map before the downloader starts, so later lookups
            // and deleteCachedFile find the same path.
            String toPath = this.cache.generatePath(fromUri);
            this.cache.setFilePath(fromUri, toPath);

            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", fromUri);
            intent.putExtra("fr.eldedex.corancomplet.extra.TO_PATH", this.cache.getFilePath(fromUri));
            intent.putExtra("fr.eldedex.corancomplet.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("fr.eldedex.corancomplet.extra.AUTOPLAY", autoPlay);
            intent.putExtra("fr.eldedex.corancomplet.extra.OVERWRITE", false);

            ArrayList<String> unacceptableTypes = new ArrayList<>();
            unacceptableTypes.add("text/html");
            intent.putStringArrayListExtra("fr.eldedex.corancomplet.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);

            startService(intent);
            return true;
        }

        return false;
    }

    /**
     * Sends an ERROR broadcast that carries no message. broadcastErrorMessage and
     * broadcastErrorFile use the same action, so listeners tell them apart only by their extras.
     */
    final void broadcastError() {

        Intent intent = new Intent();
        intent.setAction("fr.eldedex.corancomplet.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.eldedex.corancomplet.extra.FILE", "");
        sendBroadcast(intent);
    }

    /**
     * Sends the state as its enum name, so a listener can turn it back into a value with
     * CacheState.valueOf.
     */
    final void broadcastStatusChange(String fromUri, CacheState state) {

        Intent intent = new Intent();
        intent.setAction("fr.eldedex.corancomplet.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.eldedex.corancomplet.extra.STATUS", state.name());
        intent.putExtra("fr.eldedex.corancomplet.extra.FILE", fromUri);
        sendBroadcast(intent);
    }

    /**
     * Relayed from the downloader receiver once a download has actually started writing to toPath.
     */
    final void broadcastDownloading(String fromUri, String toPath) {

        Intent intent = new Intent();
        intent.setAction("fr.eldedex.corancomplet.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", fromUri);
        intent.putExtra("fr.eldedex.corancomplet.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    @Override
    public final boolean hasItem(String fromUri) {

        return this.cache != null
                ? this.cache.hasItem(fromUri)
                : false;
    }

    /**
     * Announces a deletion using the same URI and path extras as the download broadcasts.
     */
    final void broadcastDeleted(String fromUri, String toPath) {

        Intent intent = new Intent();
        intent.setAction("fr.eldedex.corancomplet.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", fromUri);
        intent.putExtra("fr.eldedex.corancomplet.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    @Override
    public final boolean isCached(String fromUri) {

        return this.cache != null
                ? this.cache.isCached(fromUri)
                : false;
    }

    @Override
    public final CacheState getStatus(String fromUri) {

        return this.cache != null
                ? this.cache.getStatus(fromUri)
                : CacheState.NONE;
    }

    final void broadcastErrorMessage(String file, String message) {

        Intent intent = new Intent();
        intent.setAction("fr.eldedex.corancomplet.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.eldedex.corancomplet.extra.ERROR_MESSAGE", message);
        intent.putExtra("fr.eldedex.corancomplet.extra.FILE", file);
        sendBroadcast(intent);
    }

    @Override
    public final String getFilePath(String fromUri) {

        return this.cache != null
                ? this.cache.getFilePath(fromUri)
                : "";
    }

    @Override
    public final String getLocalName(String fromUri) {

        return this.cache != null
                ? this.cache.getLocalName(fromUri)
                : "";
    }

    @Override
    public final String generatePath(String fromUri)
    {
        return this.cache != null
                ? this.cache.generatePath(fromUri)
                : "";
    }

    /**
     * Starts AudioCacheLoader for fileName. It does nothing for a null or empty name, when there
     * is no map, or when that file is already loading. Clearing pendingFile when it matches stops
     * the saver receiver from starting the same load a second time.
     */
    final void startLoad(String fileName) {

        if (fileName == null || fileName.length()<=0 || this.cache == null || fileName.equals(this.loadingFile))
            return;

        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("fr.eldedex.corancomplet.extra.FILENAME", fileName);
        this.loading = true;
        this.loadingFile = fileName;

        startService(intent);
        if (fileName.equals(this.pendingFile))
            this.pendingFile = "";
    }

    /**
     * Example with currentFile empty: requesting b.dat loads it at once. With currentFile a.dat,
     * requesting b.dat records b.dat as pending and saves a.dat, and the saver receiver starts the
     * load when any result for a.dat arrives. If a.dat is already being saved, saveCache returns
     * early and the save that is running triggers the load. Requesting a.dat again only clears
     * pendingFile.
     */
    public final void requestLoad(String fileName) {

        if (fileName == null || fileName.length()<=0)
            return;

        if (this.currentFile == null || this.currentFile.length() == 0) {
            this.startLoad(fileName);
            return;
        }

        // Save the current cache first; the pending file is loaded once saving has finished
        if (!fileName.equals(this.currentFile)) {
            this.pendingFile = fileName;
            this.saveCache(this.currentFile);
            return;
        }

        this.pendingFile = "";
    }

    /**
     * Only an item in the DOWNLOADING state gets a CANCEL intent sent to FileDownloader; items in
     * other states are left alone. The status becomes CANCELLED only later, when the downloader's
     * CANCELLED broadcast arrives.
     */
    public final void cancelDownload(String fromUri) {

        if (this.cache == null || fromUri == null || fromUri.length() <= 0)
            return;

        CacheState status = this.cache.getStatus(fromUri);
        if (status == CacheState.QUEUED)
            return;

        if (status == CacheState.DOWNLOADING) {
            Intent intent = new Intent("fr.eldedex.corancomplet.FileDownloader.action.CANCEL", null,
                getApplicationContext(), FileDownloader.class);

            intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", fromUri);
            startService(intent);
        }
    }

    /**
     * Returns false when there is no map, the URI is null or empty, downloads are not allowed, or
     * the item is not cached. It returns true when there was nothing to delete, or when the file
     * is missing and the item has been marked unavailable and READY. Otherwise a FileDeleteTask is
     * started, and true then means only that the deletion has begun.
     */
    public final boolean deleteCachedFile(String fromUri) {

        if (this.cache == null || fromUri == null || fromUri.length() <= 0)
            return false;

        if (!DeviceState.isDownloadAllowed() || !this.cache.isCached(fromUri))
            return false;

        String toPath = this.cache.getFilePath(fromUri);
        if (toPath == null || toPath.length() <= 0)
            return true;

        File f = new File(toPath);
        if (!f.exists())
        {
            this.cache.setAvailable(fromUri, false);
            this.cache.setStatus(fromUri, CacheState.READY);
            return true;
        }

        FileDeleteRequest request = new FileDeleteRequest(this, fromUri, toPath);
        FileDeleteTask task = new FileDeleteTask(request);
        task.execute(toPath);
        return true;
    }

    /**
     * Confirms to listeners that the named cache file was written. It is sent from the saver
     * receiver before pendingFile is loaded.
     */
    final void broadcastSaved(String filename) {

        Intent intent = new Intent();
        intent.setAction("fr.eldedex.corancomplet.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.eldedex.corancomplet.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Sent only after the loaded map has replaced cache and has been given its folder and
     * listener.
     */
    final void broadcastLoaded(String filename) {

        Intent intent = new Intent();
        intent.setAction("fr.eldedex.corancomplet.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.eldedex.corancomplet.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Shared by the loader receiver and the saver receiver, so the file name is the only way to
     * tell which operation was cancelled.
     */
    final void broadcastCancelled(String filename) {

        Intent intent = new Intent();
        intent.setAction("fr.eldedex.corancomplet.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.eldedex.corancomplet.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Sends an ERROR broadcast whose FILE extra holds the given string and which has no
     * ERROR_MESSAGE extra.
     */
    final void broadcastErrorFile(String filename) {

        Intent intent = new Intent();
        intent.setAction("fr.eldedex.corancomplet.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.eldedex.corancomplet.extra.FILE", filename);
        sendBroadcast(intent);
    }

    /** The folder of the downloaded audio files: the app's external music folder, else its files. */
    final String audioFolder() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        return (dir != null ? dir : getFilesDir()).getPath();
    }

    /**
     * Bound clients get a ServiceBinder built on this service, which lets them call its public
     * methods directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    /**
     * Returning true makes the platform call onRebind, rather than onBind again, when clients bind
     * after all of them have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {

        return true;
    }

    /**
     * Sets up a map that is ready to use, with its folder and a CacheSyncListener. Each receiver
     * is registered only if it is still null, and the saving and loading fields are reset because
     * no saver or loader run belongs to a new service instance.
     */
    @Override
    public void onCreate() {

        if (this.cache == null || this.cache == AudioCacheMap.EMPTY)
            this.cache = new AudioCacheMap();

        ((AudioCacheMap) this.cache).setCacheFolder(audioFolder());
        this.cache.setListener(new CacheSyncListener(this));

        IntentFilter filters;

        if (this.downloaderReceiver == null) {
            filters = new IntentFilter("fr.eldedex.corancomplet.FileDownloader.broadcast.DOWNLOADED");
            filters.addAction("fr.eldedex.corancomplet.FileDownloader.broadcast.DOWNLOADING");
            filters.addAction("fr.eldedex.corancomplet.FileDownloader.broadcast.CANCELLED");
            filters.addAction("fr.eldedex.corancomplet.FileDownloader.broadcast.ERROR");
            filters.addCategory(Intent.CATEGORY_DEFAULT);

            this.downloaderReceiver = new FileDownloaderReceiver(this);
            if (this.downloaderReceiver != null) {
                registerAppReceiver(this.downloaderReceiver, filters);
            }
        }

        if (this.saverReceiver == null) {
            filters = new IntentFilter("fr.eldedex.corancomplet.AudioCacheSaver.broadcast.SAVED");
            filters.addAction("fr.eldedex.corancomplet.AudioCacheSaver.broadcast.CANCELLED");
            filters.addAction("fr.eldedex.corancomplet.AudioCacheSaver.broadcast.ERROR");
            filters.addCategory(Intent.CATEGORY_DEFAULT);

            this.saverReceiver = new AudioCacheSaverReceiver(this);
            if (this.saverReceiver != null) {
                registerAppReceiver(this.saverReceiver, filters);
                this.saving = false;
                this.savingFile = "";
            }
        }

        if (this.loaderReceiver == null) {
            filters = new IntentFilter("fr.eldedex.corancomplet.AudioCacheLoader.broadcast.LOADED");
            filters.addAction("fr.eldedex.corancomplet.AudioCacheLoader.broadcast.CANCELLED");
            filters.addAction("fr.eldedex.corancomplet.AudioCacheLoader.broadcast.ERROR");
            filters.addCategory(Intent.CATEGORY_DEFAULT);

            this.loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (this.loaderReceiver != null) {
                registerAppReceiver(this.loaderReceiver, filters);
                this.loading = false;
                this.loadingFile = "";
            }
        }
    }

    /**
     * The receivers are unregistered first, so no result broadcast can reach a service that is
     * being torn down, and that includes the SAVED result of the final save. Because savingFile
     * has just been cleared, the guard in saveCache cannot block saving currentFile. That save
     * must run before cache is set to null, since saveCache returns early when the map is null.
     */
    @Override
    public void onDestroy() {

        if (this.downloaderReceiver != null) {
            unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }

        if (this.saverReceiver != null) {
            unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.saving = false;
            this.savingFile = "";
        }

        if (this.loaderReceiver != null) {
            unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loading = false;
            this.loadingFile = "";
        }

        this.saveCache(this.currentFile);

        if (this.cache != null)
            this.cache.setListener(null);

        this.cache = null;
    }

    /**
     * Dispatches on the intent action, and every branch returns START_NOT_STICKY, so the platform
     * does not restart the service with a null intent after it kills it. SAVE_CACHE and LOAD_CACHE
     * use a fixed default file name when none is given. LOAD_CACHE calls startLoad directly, so
     * unlike requestLoad it does not save currentFile first.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();
        if (action.equals("fr.eldedex.corancomplet.AudioCache.action.START"))
            return Service.START_NOT_STICKY;

        if (action.equals("fr.eldedex.corancomplet.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("fr.eldedex.corancomplet.extra.FILENAME");
            if (fileName == null || fileName.length() == 0)
                fileName = "fr.eldedex.corancomplet_cache.dat";
            this.saveCache(fileName);
            return Service.START_NOT_STICKY;
        }

        if (action.equals("fr.eldedex.corancomplet.AudioCache.action.LOAD_CACHE")) {
           String fileName = intent.getStringExtra("fr.eldedex.corancomplet.extra.FILENAME");
            if (fileName == null || fileName.length() == 0)
                fileName = "fr.eldedex.corancomplet_cache.dat";
            this.startLoad(fileName);
            return Service.START_NOT_STICKY;
        }

        if (action.equals("fr.eldedex.corancomplet.AudioCache.action.SET_ITEM")) {
            return Service.START_NOT_STICKY;
        }

        if (action.equals("fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD")) {

            String fromUri = intent.getStringExtra("fr.eldedex.corancomplet.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("fr.eldedex.corancomplet.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("fr.eldedex.corancomplet.extra.AUTOPLAY", false);
            this.download(fromUri, overwrite, autoplay);
            return Service.START_NOT_STICKY;
        }

        if (action.equals("fr.eldedex.corancomplet.AudioCache.action.DELETE")) {

            String fromUri = intent.getStringExtra("fr.eldedex.corancomplet.extra.FROM_URI");
            this.deleteCachedFile(fromUri);
            return Service.START_NOT_STICKY;
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * Each branch drops a broadcast whose FILENAME does not match loadingFile, so results for an
     * earlier or unrelated load are ignored. Only LOADED changes currentFile and the map;
     * CANCELLED and ERROR keep both as they were and only end the loading state.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("fr.eldedex.corancomplet.AudioCacheLoader.broadcast.LOADED".equals(action)) {

                String fileName = intent.getStringExtra("fr.eldedex.corancomplet.extra.FILENAME");
                if (fileName == null || !fileName.equals(this.service.loadingFile))
                    return;
                this.service.currentFile = fileName;
                // The map arrives as a parcelable extra and replaces the old map completely; items
                // of the previous map that were not saved are lost.
                this.service.cache = (AudioCacheMap) intent.getParcelableExtra("fr.eldedex.corancomplet.extra.AUDIO_CACHE");
                if (fileName.equals(this.service.pendingFile))
                    this.service.pendingFile = "";
                // The new map needs its own folder and listener, because those set in onCreate
                // belonged to the map that was just replaced.
                ((AudioCacheMap) this.service.cache).setCacheFolder(this.service.audioFolder());
                this.service.cache.setListener(new CacheSyncListener(this.service));
                this.service.broadcastLoaded(fileName);
                this.service.loading = false;
                this.service.loadingFile = "";
                return;
            }

            if ("fr.eldedex.corancomplet.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {

                String fileName = intent.getStringExtra("fr.eldedex.corancomplet.extra.FILENAME");
                if (fileName == null || !fileName.equals(this.service.loadingFile))
                    return;
                this.service.broadcastCancelled(fileName);
                this.service.loading = false;
                this.service.loadingFile = "";
                return;
            }

            if ("fr.eldedex.corancomplet.AudioCacheLoader.broadcast.ERROR".equals(action)) {

                String fileName = intent.getStringExtra("fr.eldedex.corancomplet.extra.FILENAME");
                if (fileName == null || !fileName.equals(this.service.loadingFile))
                    return;
                this.service.broadcastError();
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        }
    }

    /**
     * All three outcomes end the save and then start the pending load, so a file switch goes ahead
     * even when the save was cancelled or failed. pendingFile is cleared here as well, because
     * startLoad may return early without clearing it, for example when that file is already
     * loading.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("fr.eldedex.corancomplet.AudioCacheSaver.broadcast.SAVED".equals(action)) {

                String fileName = intent.getStringExtra("fr.eldedex.corancomplet.extra.FILENAME");
                if (fileName == null || !fileName.equals(this.service.savingFile))
                    return;
                this.service.broadcastSaved(fileName);
                this.service.saving = false;
                this.service.savingFile = "";

                if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                    this.service.startLoad(this.service.pendingFile);
                    this.service.pendingFile = "";
                }
                return;
            }
            if ("fr.eldedex.corancomplet.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {

                String fileName = intent.getStringExtra("fr.eldedex.corancomplet.extra.FILENAME");
                if (fileName == null || !fileName.equals(this.service.savingFile))
                    return;
                this.service.broadcastCancelled(fileName);
                this.service.saving = false;
                this.service.savingFile = "";

                if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                    this.service.startLoad(this.service.pendingFile);
                    this.service.pendingFile = "";
                }
                return;
            }
            if ("fr.eldedex.corancomplet.AudioCacheSaver.broadcast.ERROR".equals(action)) {

                String fileName = intent.getStringExtra("fr.eldedex.corancomplet.extra.FILENAME");
                if (fileName == null || !fileName.equals(this.service.savingFile))
                    return;
                this.service.broadcastError();
                this.service.saving = false;
                this.service.savingFile = "";

                if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                    this.service.startLoad(this.service.pendingFile);
                    this.service.pendingFile = "";
                }
            }
        }
    }

    /**
     * Translates downloader broadcasts into item states: DOWNLOADING, then available with
     * DOWNLOADED, or CANCELLED, or ERROR. Broadcasts whose URI is missing or not in the map are
     * ignored. Start and completion are rebroadcast under AudioCache actions; an error produces an
     * ERROR broadcast, and a cancellation only changes the status.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service)
        {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("fr.eldedex.corancomplet.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {
                String fromUri = intent.getStringExtra("fr.eldedex.corancomplet.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !this.service.cache.hasItem(fromUri))
                    return;

                String toPath = intent.getStringExtra("fr.eldedex.corancomplet.extra.TO_PATH");
                this.service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
                this.service.broadcastDownloading(fromUri, toPath);
            }

            if ("fr.eldedex.corancomplet.FileDownloader.broadcast.DOWNLOADED".equals(action))        {

                String fromUri = intent.getStringExtra("fr.eldedex.corancomplet.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !this.service.cache.hasItem(fromUri))
                    return;

                String toPath = intent.getStringExtra("fr.eldedex.corancomplet.extra.TO_PATH");
                // The item is marked available before its status changes, so code reacting to
                // DOWNLOADED already sees the file as usable.
                this.service.cache.setAvailable(fromUri, true);
                this.service.cache.setStatus(fromUri, CacheState.DOWNLOADED);

                boolean autoPlay = intent.getBooleanExtra("fr.eldedex.corancomplet.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(fromUri, toPath, autoPlay);
            }
            else
            if ("fr.eldedex.corancomplet.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String fromUri = intent.getStringExtra("fr.eldedex.corancomplet.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !this.service.cache.hasItem(fromUri))
                    return;

                this.service.cache.setStatus(fromUri, CacheState.CANCELLED);
            }
            else
            if ("fr.eldedex.corancomplet.FileDownloader.broadcast.ERROR".equals(action))
            {
                String fromUri = intent.getStringExtra("fr.eldedex.corancomplet.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !this.service.cache.hasItem(fromUri))
                    return;

                this.service.cache.setStatus(fromUri, CacheState.ERROR);
                // A non-empty message goes out through broadcastErrorFile; otherwise the generic
                // broadcastError is used.
                String errorMessage = intent.getStringExtra("fr.eldedex.corancomplet.extra.ERROR_MESSAGE");
                if (errorMessage == null || errorMessage.length() <= 0)
                    this.service.broadcastError();
                else
                    this.service.broadcastErrorFile(errorMessage);
            }
        }

    }
}
