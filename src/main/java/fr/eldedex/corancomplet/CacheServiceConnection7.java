/*
 * Connecting stores the Audio63145 screen's cache service, sets cacheBound and asks the service to
 * load the named cache data file. Disconnecting clears cacheBound and cacheStore, while
 * audioCacheService keeps its last reference.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {

    CacheServiceConnection7(Audio63145 audio){
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder){
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheBound = true;
        audio.audioCacheService.requestLoad("Audio63145_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname){
        audio.cacheBound = false;
        audio.cacheStore = null;
    }

    private final Audio63145 audio;
}
