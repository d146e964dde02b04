package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver with no effect: onReceive does nothing.
 */
public class Audio47907$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio47907 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
	}
}
