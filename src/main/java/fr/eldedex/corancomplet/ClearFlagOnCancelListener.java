package fr.eldedex.corancomplet;

import android.content.DialogInterface;

/**
 * Cancelling the dialog resets showingTrackInfo, the flag set true each time the track-info dialog
 * is shown.
 */
final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener {
	final Audio48019 audio;
	
	ClearFlagOnCancelListener(Audio48019 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		audio.showingTrackInfo = false;
	}
}
