/*
 * Listens for the ringtone service's result broadcasts for the player activity. The activity
 * registers it in onStart for RINGTONE_SET and ERROR and unregisters it in onStop.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74987$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio74987 activity;

	public Audio74987$SetRingtoneReceiver(Audio74987 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (!"fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"fr.eldedex.corancomplet.SetRingtoneService.ERROR".equals(action);
		}
	}
	
}
