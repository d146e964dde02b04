/*
 * Receiver for cache-service broadcasts whose onReceive does nothing with any intent it gets.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio47585$AudioCacheServiceReceiver
    extends BroadcastReceiver
{

    Audio47585 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
