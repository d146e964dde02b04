/*
 * Receives the ringtone-set and error broadcasts from the set-ringtone service, which the activity
 * registers for while it is started.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that receives notifications from the set ringtone service.
 */
public class Audio70524$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio70524 activity;

    public Audio70524$SetRingtoneReceiver(Audio70524 activity) {
        super();
        this.activity = activity;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Putting the constant first keeps a null action from throwing.
        if ("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("fr.eldedex.corancomplet.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
