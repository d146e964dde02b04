/*
 * Links Audio47670 to AudioCacheService. On connect, it stores the service, sets cacheBound and
 * asks the service to load the screen's cache index file. On disconnect, it clears cacheBound and
 * cacheStore.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
   final Audio47670 activity;

   CacheServiceConnection3(Audio47670 activity) {
      this.activity = activity;
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.activity.cacheBound = false;
      this.activity.cacheStore = null;
   }

   public final void onServiceConnected(ComponentName className, IBinder service) {
      this.activity.audioCacheService = (AudioCacheService)((ServiceBinder) service).getService();
      this.activity.cacheBound = true;
      // The file name is "Audio47670_cache.dat", built from this screen's class name.
      this.activity.audioCacheService.requestLoad("Audio47670" + "_cache.dat");
   }
}
