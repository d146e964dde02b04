package fr.eldedex.corancomplet;

import android.content.DialogInterface;

/**
 * Any button click on the dialog resets showingTrackInfo, the flag set true each time the
 * track-info dialog is shown.
 */
final class ClearFlagOnClickListener implements DialogInterface.OnClickListener {
	final Audio48019 audio;

	ClearFlagOnClickListener(Audio48019 audio) {
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		audio.showingTrackInfo = false;
	}

}
