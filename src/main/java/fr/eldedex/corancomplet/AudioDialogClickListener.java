/*
 * Clears Audio47809.showingTrackInfo for any button, because which is ignored.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class AudioDialogClickListener implements DialogInterface.OnClickListener {
	final Audio47809 audio;

	AudioDialogClickListener(Audio47809 act) {
		audio = act;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
