/*
 * When the dialog is cancelled, this cancels the running info task, interrupting it if it is
 * running. It then clears the pending item and removes dialog 3. With no task it does nothing.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio63061 activity;

	TaskCancelListener2(Audio63061 audioActivity)
	{
		activity = audioActivity;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		if(activity.infoTask != null)
		{
			activity.infoTask.cancel(true);
			activity.infoTask = null;
			activity.pendingTrackInfoItem = null;
			activity.removeDialog(3);
		}
	}
}
