/*
 * Cancelling the dialog, for example with back, clears Audio47809.showingTrackInfo.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class AudioDialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio47809 audio;

	AudioDialogCancelListener(Audio47809 act) {
		audio = act;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
