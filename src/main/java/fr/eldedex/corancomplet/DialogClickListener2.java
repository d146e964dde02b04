/*
 * Clears showingTrackInfo when any button of its dialog is clicked; the value of which is ignored.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
	final Audio47907 audio;

	DialogClickListener2(Audio47907 act) {
		audio = act;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
