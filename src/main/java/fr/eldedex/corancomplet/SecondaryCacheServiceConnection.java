package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads the cache file for this activity.
 */
final class SecondaryCacheServiceConnection implements ServiceConnection {
	final Audio63072 activity;

	SecondaryCacheServiceConnection(Audio63072 audioActivity)
	{
		activity = audioActivity;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		activity.cacheServiceBound = true;
		// A per-activity file name keeps the two activities' caches apart.
		activity.cacheService.requestLoad("Audio63072_cache.dat");
		Audio63072.getPlaybackMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		activity.cacheServiceBound = false;
		// Drops the cache service reference once it disconnects.
		Audio63072.clearCacheService(activity);
		Audio63072.getPlaybackMode();
	}
}
