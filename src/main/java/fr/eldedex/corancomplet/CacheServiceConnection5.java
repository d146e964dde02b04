package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service connection and loads its persisted cache file when it connects.
 */
final class CacheServiceConnection5 implements ServiceConnection {
	final Audio62989 audio;
	
	CacheServiceConnection5(Audio62989 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder rawBinder) {
		ServiceBinder binder = (ServiceBinder) rawBinder;
		audio.audioCacheService = (AudioCacheService) binder.getService();
		// The bound flag is set on connect and cleared on disconnect, where the cached state is
		// also dropped.
		audio.cacheBound = true;
		audio.audioCacheService.requestLoad("Audio62989_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		audio.cacheBound = false;
		audio.cacheStore = null;
	}
}
