/*
 * Listens for the ringtone service's success and error broadcasts for the owning activity; both
 * branches are empty, so receiving either changes nothing.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Event handler for ringtone service messages.
 */
public class Audio47596$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio47596 activity;
	public Audio47596$SetRingtoneReceiver(Audio47596 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// These actions match the filter that the activity registers for this receiver in onStart.
		if ("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("fr.eldedex.corancomplet.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
