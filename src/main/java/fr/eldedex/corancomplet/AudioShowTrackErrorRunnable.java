/*
 * Closes dialog 3 and tells the user, with a long toast, that track info could not be fetched.
 */
package fr.eldedex.corancomplet;

import android.widget.Toast;

final class AudioShowTrackErrorRunnable implements Runnable {
	final Audio47809 audio;

	AudioShowTrackErrorRunnable(Audio47809 act) {
		audio = act;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
