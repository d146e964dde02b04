package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the SetRingtoneService
 */
public class Audio63207$SetRingtoneReceiver extends BroadcastReceiver
{
	/**
	 * Receiver for ringtone results, registered from onStart to onStop.
	 */
	final Audio63207 activity;
        
	public Audio63207$SetRingtoneReceiver(final Audio63207 activity)
    {
    	super();
    	this.activity = activity;
    }
	   	
	/**
	 * Both the "ringtone set" and the error broadcast are received and left without effect.
	 */
	@Override
	public void onReceive(
		final Context context,
    	final Intent intent)
    {
		// Neither the "ringtone set" nor the error broadcast needs handling here
    }
}
