/*
 * Broadcast receiver that keeps an Audio47545 reference in a field; its onReceive changes no state
 * for any intent.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio47545$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio47545 activity;

    @Override
    public void onReceive( Context context, Intent intent ) {
    }
}
