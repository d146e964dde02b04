/*
 * Broadcast receiver bound to one Audio47545 at construction; it sorts incoming intents into the
 * set-ringtone service's RINGTONE_SET and ERROR actions, and neither branch changes any activity
 * state.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio47545$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio47545 activity;

    public Audio47545$SetRingtoneReceiver( Audio47545 activity ) {
        this.activity = activity;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        String action = intent.getAction();

        if( "fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET".equals( action ) ) {
        }
        else if( "fr.eldedex.corancomplet.SetRingtoneService.ERROR".equals( action ) ) {
        }
    }
}
