/*
 * Broadcast receiver holding a package-visible reference to the audio list activity, which its
 * onReceive reads on each broadcast.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio48019$AudioCacheServiceReceiver
        extends BroadcastReceiver {

    Audio48019 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio48019 activity = this.activity;
    }

}
