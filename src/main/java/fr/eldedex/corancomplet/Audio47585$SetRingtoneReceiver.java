/*
 * Receives broadcasts from the ringtone-setting service for the activity passed to its
 * constructor, which registers it in onStart for the ringtone-set and error actions and
 * unregisters it in onStop.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio47585$SetRingtoneReceiver
    extends BroadcastReceiver
{

    final Audio47585 activity;
    
    public Audio47585$SetRingtoneReceiver(Audio47585 activity) {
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
