package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service
 */
public class Audio63207$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * Receiver for the cache service; its broadcasts need no action here.
	 */
	Audio63207 activity;
	
	@Override
	public void onReceive(
		final Context context,
    	final Intent intent)
    {
		// These broadcasts need no handling here
    }
}
