/*
 * When the dialog is cancelled and a track-info load is running, cancels that load with
 * interruption, clears the loader and the pending item, and removes dialog 3.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {

	final Audio47585 audio;
	
	TaskCancelListener(Audio47585 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.audio.trackInfoLoader != null) {
			this.audio.trackInfoLoader.cancel(true);
			this.audio.trackInfoLoader = null;
			this.audio.trackInfoItem = null;
			this.audio.removeDialog(3);
		}
	}
}
