/*
 * Broadcast receiver that the audio list activity registers in onStart for the ring-tone service's
 * RINGTONE_SET and ERROR actions. It keeps the activity passed to its constructor and reads each
 * broadcast's action.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48019$SetRingtoneReceiver
        extends BroadcastReceiver {
    final Audio48019 activity;

    public Audio48019$SetRingtoneReceiver(Audio48019 audio48019) {
        activity = audio48019;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "fr.eldedex.corancomplet.SetRingtoneService.ERROR".equals(action);
        }
    }
}
