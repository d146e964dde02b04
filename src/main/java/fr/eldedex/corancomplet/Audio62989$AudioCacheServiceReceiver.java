/*
 * Broadcast receiver that keeps a reference to the audio list screen in its activity field.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio62989$AudioCacheServiceReceiver
        extends BroadcastReceiver {

    Audio62989 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio62989 activity = this.activity;
    }

}
