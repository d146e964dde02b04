/*
 * Lets the waiting dialog's cancel stop the track-info loader, interrupting it, and clear the
 * activity's loader and pending track.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class AudioListCancelTaskListener implements DialogInterface.OnCancelListener
{
	AudioListCancelTaskListener(Audio47545 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Does nothing once the loader is gone, so repeated cancels are harmless.
		if (activity.trackInfoLoader != null)
		{
			activity.trackInfoLoader.cancel(true);
			activity.trackInfoLoader = null;
			activity.pendingTrack = null;
			activity.removeDialog(3);
		}
		
		return;
	}
	
	final Audio47545 activity;
}
