package fr.eldedex.corancomplet;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog interrupts the running info task and tears down its state.
 */
final class TaskCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio63061 activity;

	TaskCancelListener2(Audio63061 audioActivity)
	{
		activity = audioActivity;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		// Does nothing when no task exists, and leaves dialog 3 in place.
		if(activity.trackInfoTask != null)
		{
			activity.trackInfoTask.cancel(true);
			Audio63061.refreshMenu(activity);
			Audio63061.resetTrackInfo(activity);
			activity.removeDialog(3);
		}
	}
}
