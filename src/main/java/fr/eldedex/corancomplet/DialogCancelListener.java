package fr.eldedex.corancomplet;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the info dialog is cancelled, for example by the back key.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {

	final Audio47585 audio;
	
	DialogCancelListener(Audio47585 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// This must stay in step with DialogClickListener, or the flag stays true after a cancel.
		this.audio.showingTrackInfo = false;
	}
}
