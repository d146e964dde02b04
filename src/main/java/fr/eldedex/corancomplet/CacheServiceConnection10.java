/*
 * Receives the bind result for the cache service, stores it on the activity and asks it to load
 * records from a fixed file name. Disconnect clears the bound flag and the activity's cacheStore
 * but keeps the service reference.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10
implements ServiceConnection {
    final Audio63042 audio;

    CacheServiceConnection10(Audio63042 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or this cast throws.
        this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        this.audio.cacheServiceBound = true;
        this.audio.audioCacheService.requestLoad("Audio63042_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.cacheServiceBound = false;
        this.audio.cacheStore = null;
    }
}
