/*
 * A receiver holding the Audio63072 activity for the set-ringtone service's success and error
 * broadcasts; it tells the two actions apart but takes no action for either.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63072$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio63072 audio;
    
    public Audio63072$SetRingtoneReceiver(Audio63072 audio) {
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
