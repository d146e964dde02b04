/*
 * Cancelling the dialog cancels any running track load with interruption allowed, clears the task
 * and pending item, and removes dialog 3; with no task, nothing happens.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {

	final Audio48019 audio;
	
	CancelTaskOnCancelListener(Audio48019 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		if(audio.trackLoadTask != null) {
			audio.trackLoadTask.cancel(true);
			audio.trackLoadTask = null;
			audio.pendingTrackItem = null;
			audio.removeDialog(3);
		}
	}
}
