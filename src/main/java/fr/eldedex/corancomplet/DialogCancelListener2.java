/*
 * Clears showingTrackInfo when its dialog is cancelled, for example with the back key.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio47907 audio;

	DialogCancelListener2(Audio47907 act) {
		audio = act;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
