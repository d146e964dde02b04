/*
 * Connects Audio47596 to the audio cache service. On connect it stores the service, sets
 * cacheBound and asks the service to load Audio47596_cache.dat; on disconnect it clears cacheBound
 * and drops cacheStore.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {

	final Audio47596 owner;
	
	AltCacheServiceConnection(Audio47596 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.owner.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		this.owner.cacheBound = true;
    	this.owner.audioCacheService.requestLoad("Audio47596_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.owner.cacheBound = false;
        	this.owner.cacheStore = null;
	}
}
