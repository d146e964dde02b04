/*
 * Cancels the running track-info load when dialog 3 is cancelled. It also clears the pending item
 * and removes dialog 3. With no load running it does nothing.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio47907 audio;

	CancelTaskListener(Audio47907 act) {
		audio = act;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// The load is interrupted and the reference cleared, so a later check sees no load
		// running.
		if (audio.loadTask != null) {
			audio.loadTask.cancel(true);
			audio.loadTask = null;
			audio.trackInfoItem = null;
			audio.removeDialog(3);
		}
	}
}
