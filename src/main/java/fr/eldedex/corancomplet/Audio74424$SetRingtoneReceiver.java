/*
 * Receives broadcasts from SetRingtoneService for the audio activity. The activity registers it in
 * onStart for the ringtone-set and error actions and unregisters it in onStop.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74424$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio74424 activity;

    public Audio74424$SetRingtoneReceiver(Audio74424 audio74424)
    {
        super();
        activity = audio74424;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(!"fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET".equals(action))
            "fr.eldedex.corancomplet.SetRingtoneService.ERROR".equals(action);
    }
}
