/*
 * Keeps the activity's cache service reference and bound flag in step with the binding, and starts
 * loading the cache on connect.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, loads the stored cache index.
 */
final class CacheServiceConnection9 implements ServiceConnection {

    CacheServiceConnection9(Audio70524 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.requestLoad("Audio70524_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Disconnect clears the bound flag but leaves audioCacheService pointing at the old
        // service.
        activity.cacheServiceBound = false;
        // On disconnect, the cache store is dropped.
        activity.playlistExpander = null;
    }

    private final Audio70524 activity;

}
