package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver with no effect: onReceive does nothing.
 */
public class Audio47809$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * No constructor here takes the activity, so this field starts out null.
	 */
	Audio47809 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
	}
}
