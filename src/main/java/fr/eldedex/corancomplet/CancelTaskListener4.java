/*
 * When its dialog is cancelled, stops and drops any running info task, clears its pending item and
 * removes dialog 3; with no task, nothing happens.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {

	CancelTaskListener4(Audio63242 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		if (activity.infoTask != null) {
			// Passing true lets a task that is already running be interrupted.
			activity.infoTask.cancel(true);
			activity.infoTask = null;
			activity.trackInfoItem = null;
			activity.removeDialog(3);
		}
	}

	private final Audio63242 activity;

}
