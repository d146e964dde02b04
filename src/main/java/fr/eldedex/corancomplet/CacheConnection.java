/*
 * Service connection that, once the cache service binds, stores it on the activity, marks it bound
 * and asks it to load "Audio74424_cache.dat"; on disconnect it clears the bound flag and calls
 * clearLoadingPlaylistTask.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
   final Audio74424 activity;

   CacheConnection(Audio74424 activity) {
      this.activity = activity;
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.activity.cacheServiceBound = false;
      Audio74424.clearLoadingPlaylistTask(this.activity);
   }

   public final void onServiceConnected(ComponentName className, IBinder service) {
      this.activity.audioCacheService = (AudioCacheService)((ServiceBinder) service).getService();
      this.activity.cacheServiceBound = true;
      this.activity.audioCacheService.requestLoad("Audio74424" + "_cache.dat");
   }
}
