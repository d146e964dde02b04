/*
 * Binds the activity to the audio cache service: on connect it stores the service, marks the cache
 * bound and asks it to load a fixed cache file; on disconnect it clears the bound flag and the
 * cache store.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioBrowserCacheConnection implements ServiceConnection
{
    AudioBrowserCacheConnection(Audio47574 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts throw
        // ClassCastException.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        // The bound flag is set before the load request, so the status refresh sees it.
        activity.cacheBound = true;
        activity.audioCacheService.requestLoad("Audio47574_cache.dat");
        return;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheBound = false;
        activity.cacheStore = null;
        return;
    }

    final Audio47574 activity;
}
