/*
 * Connects Audio47585 to the audio cache service. On connect it stores the service, sets
 * cacheBound and asks the service to load Audio47585_cache.dat; on disconnect it clears cacheBound
 * and drops cacheStore.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {

	final Audio47585 owner;
	
	CacheServiceConnection2(Audio47585 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder boundService) {
		this.owner.audioCacheService = (AudioCacheService) ((ServiceBinder) boundService).getService();
		this.owner.cacheBound = true;
    	this.owner.audioCacheService.requestLoad("Audio47585_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.owner.cacheBound = false;
        	this.owner.cacheStore = null;
	}
}
