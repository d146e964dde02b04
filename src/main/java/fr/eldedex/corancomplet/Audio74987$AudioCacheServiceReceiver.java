/*
 * Broadcast receiver that holds a package-visible reference to the player activity and has no
 * setup beyond the default constructor.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74987$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio74987 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
