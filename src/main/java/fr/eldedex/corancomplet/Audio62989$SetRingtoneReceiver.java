/*
 * Receiver the audio screen registers in onStart for the ringtone service's set and error
 * broadcasts; it compares the incoming action and changes no state of the screen it holds.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio62989$SetRingtoneReceiver
        extends BroadcastReceiver {
    final Audio62989 activity;

    public Audio62989$SetRingtoneReceiver(Audio62989 audio62989) {
        activity = audio62989;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "fr.eldedex.corancomplet.SetRingtoneService.ERROR".equals(action);
        }
    }
}
