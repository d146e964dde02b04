package fr.eldedex.corancomplet;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when a dialog button is pressed, matching DialogCancelListener.
 */
final class DialogClickListener implements DialogInterface.OnClickListener {

	final Audio47585 audio;
	
	DialogClickListener(Audio47585 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		this.audio.showingTrackInfo = false;
	}
}
