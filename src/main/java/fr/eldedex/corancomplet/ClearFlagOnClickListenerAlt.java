package fr.eldedex.corancomplet;

import android.content.DialogInterface;

/**
 * Any button click on the dialog resets showingTrackInfo, the flag set true each time the
 * track-info dialog is shown.
 */
final class ClearFlagOnClickListenerAlt implements DialogInterface.OnClickListener {
	final Audio62989 audio;

	ClearFlagOnClickListenerAlt(Audio62989 audio) {
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		audio.showingTrackInfo = false;
	}

}
