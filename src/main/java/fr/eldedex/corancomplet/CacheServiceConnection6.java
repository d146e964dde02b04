/*
 * Connects the first audio activity to its cache service. On connect it stores the service, sets
 * the bound flag and asks the service to load this activity's own cache file. On disconnect it
 * clears the flag.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
	final Audio63061 activity;

	CacheServiceConnection6(Audio63061 audioActivity)
	{
		activity = audioActivity;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		activity.cacheServiceBound = true;
		activity.audioCacheService.requestLoad("Audio63061_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		activity.cacheServiceBound = false;
		// The cache store reference is dropped when the cache service disconnects.
		activity.cacheStore = null;
	}
}
