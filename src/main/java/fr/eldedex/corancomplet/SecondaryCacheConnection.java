/*
 * Service connection for Audio74987: on connect it stores the cache service, marks it bound and
 * requests a load of "Audio74987_cache.dat"; on disconnect it clears the flag and calls
 * clearTrackTask.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheConnection implements ServiceConnection {
   final Audio74987 activity;

   SecondaryCacheConnection(Audio74987 activity) {
      this.activity = activity;
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.activity.cacheServiceBound = false;
      Audio74987.clearTrackTask(this.activity);
   }

   public final void onServiceConnected(ComponentName className, IBinder service) {
      this.activity.audioCacheService = (AudioCacheService)((ServiceBinder) service).getService();
      this.activity.cacheServiceBound = true;
      this.activity.audioCacheService.requestLoad("Audio74987_cache.dat");
   }
}
