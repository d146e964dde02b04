/*
 * Stores the bound cache service on Audio47907 and asks it to load that screen's cache file. When
 * the service disconnects, the bound flag and cacheStore are cleared.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Audio47907 audio;

    CacheServiceConnection4(Audio47907 act) {
        audio = act;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        audio.cacheBound = true;
        // The load is requested only after the service reference is set, using a file name
        // specific to Audio47907.
        audio.audioCacheService.requestLoad("Audio47907_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.cacheBound = false;
        audio.cacheStore = null;
    }
}
