/*
 * Holds the activity so that cancelling the waiting dialog can reach its loader, pending item and
 * dialog state.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 stops the track-info task and discards partial track info.
 */
final class AudioBrowserCancelTaskListener implements DialogInterface.OnCancelListener
{
	AudioBrowserCancelTaskListener(Audio47574 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Only acts while a loader is pending; a repeat cancel, or one after the load finished,
		// does nothing.
		if (activity.trackInfoLoader != null)
		{
			// Passing true lets the loader's running thread be interrupted rather than left to
			// finish.
			activity.trackInfoLoader.cancel(true);
			activity.trackInfoLoader = null;
			activity.trackInfoItem = null;
			activity.removeDialog(3);
		}
		
		return;
	}
	
	final Audio47574 activity;
}
