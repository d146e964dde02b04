/*
 * A broadcast receiver for cache service messages that keeps a package-visible reference to the
 * Audio47670 activity; receiving an intent changes no state.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Event handler for caching service messages.
 */
public class Audio47670$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio47670 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
