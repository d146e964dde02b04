package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver with no effect. onReceive reads the activity field and does nothing else.
 */
public class Audio47809$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio47809 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
		Audio47809 audio47809 = this.activity;
	}
}
