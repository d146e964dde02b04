/*
 * Receives the RINGTONE_SET and ERROR broadcasts from SetRingtoneService for Audio47809, and only
 * compares their action names.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio47809$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio47809 activity;

    public Audio47809$SetRingtoneReceiver(Audio47809 instance) {
		activity = instance;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"fr.eldedex.corancomplet.SetRingtoneService.ERROR".equals(action);
		}
	}
}
