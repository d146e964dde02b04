/*
 * Binds Audio47545 to the cache service: on connect it stores the service, marks it bound and asks
 * it to load "Audio47545_cache.dat". On disconnect it clears the bound flag and drops the
 * activity's cacheStore.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
  final Audio47545 audioActivity;

  CacheServiceConnection(Audio47545 audioActivity) {
    this.audioActivity = audioActivity;
  }

  public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    audioActivity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
    audioActivity.cacheBound = true;
    audioActivity.cacheService.requestLoad("Audio47545_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName componentName) {
    audioActivity.cacheBound = false;
    audioActivity.cacheStore = null;
  }
}
