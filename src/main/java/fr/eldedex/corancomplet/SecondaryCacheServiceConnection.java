/*
 * Connects the second audio activity to its cache service. On connect it stores the service, sets
 * the bound flag and asks the service to load this activity's own cache file. On disconnect it
 * clears the flag.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheServiceConnection implements ServiceConnection {
	final Audio63072 activity;

	SecondaryCacheServiceConnection(Audio63072 audioActivity)
	{
		activity = audioActivity;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		activity.cacheBound = true;
		activity.audioCacheService.requestLoad("Audio63072_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		activity.cacheBound = false;
		// Drops the cache store once the service disconnects.
		activity.cacheStore = null;
	}
}
