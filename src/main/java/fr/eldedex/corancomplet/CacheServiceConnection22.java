/*
 * Stores the bound cache service on Audio48019 and starts loading its saved cache data. On
 * disconnect it clears the bound flag and cacheStore.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection {
	final Audio48019 audio;

	CacheServiceConnection22(Audio48019 act) {
		audio = act;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
		audio.cacheBound = true;
		// Loading starts only once binding has succeeded, and the file name is specific to
		// Audio48019.
		audio.audioCacheService.requestLoad("Audio48019_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		audio.cacheBound = false;
		// cacheStore is dropped together with the flag, so data from the lost service is not
		// reused.
		audio.cacheStore = null;
	}
}
