/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package fr.eldedex.corancomplet;

import android.widget.Toast;

final class ShowTrackErrorRunnable implements Runnable {
	final Audio47907 audio;

	ShowTrackErrorRunnable(Audio47907 act) {
		audio = act;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
