/*
 * A broadcast receiver with a field for the Audio63072 activity; onReceive ignores every intent.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63072$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio63072 audio;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
