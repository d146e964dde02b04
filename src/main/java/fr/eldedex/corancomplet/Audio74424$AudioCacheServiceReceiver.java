/*
 * Broadcast receiver that keeps a reference to the audio activity and, on each broadcast, calls
 * that class's static cache-update check.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74424$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio74424 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio74424.isCacheUpdateEnabled();
    }
}
