/*
 * Removes dialog 3, which is open while track info loads, and shows a long toast saying the track
 * info is unavailable.
 */
package fr.eldedex.corancomplet;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
	final Audio48019 audio;
	
	ShowTrackInfoErrorRunnable(Audio48019 audio) {
		this.audio = audio; 
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast toast = Toast.makeText(audio, 
					R.string.unable_to_get_track_info, 
					Toast.LENGTH_LONG);
		toast.show();
	}
}
