package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for notifications from the audio cache service.
 */
public class Audio70524$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Holds no handling; cache broadcasts delivered here are ignored.
     */
    Audio70524 activity;

    @Override
	public void onReceive(Context context, Intent intent) {
    }
}
