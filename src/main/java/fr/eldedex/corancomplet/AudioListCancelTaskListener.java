package fr.eldedex.corancomplet;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 stops the pending info task and discards any partial track info.
 */
final class AudioListCancelTaskListener implements DialogInterface.OnCancelListener
{
	AudioListCancelTaskListener(Audio47545 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// With no task running there is nothing to undo, so the cancel is ignored.
		if (activity.trackInfoTask != null)
		{
			activity.trackInfoTask.cancel(true);
			Audio47545.resetTrackInfoView(activity);
			Audio47545.clearTrackInfo(activity);
			activity.removeDialog(3);
		}
		
		return;
	}
	
	final Audio47545 activity;
}
