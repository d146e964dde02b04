/*
 * Receives broadcasts from the audio caching service on behalf of the owning activity, but its
 * handler does nothing with them.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Event handler for caching service messages.
 */
public class Audio47596$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio47596 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
