/*
 * Receiver bound to the player activity and registered in onStart for the ringtone service's
 * RINGTONE_SET and ERROR actions; it tells the two actions apart, but neither branch changes any
 * state.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63145$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio63145 audio;
    
    public Audio63145$SetRingtoneReceiver(Audio63145 audio) {
    	this.audio = audio;
    }
    
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("fr.eldedex.corancomplet.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
