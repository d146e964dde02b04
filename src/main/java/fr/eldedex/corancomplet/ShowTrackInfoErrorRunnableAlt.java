/*
 * Removes dialog 3, which is open while track info loads, and shows a long toast saying the track
 * info is unavailable.
 */
package fr.eldedex.corancomplet;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnableAlt implements Runnable {
	final Audio62989 audio;
	
	ShowTrackInfoErrorRunnableAlt(Audio62989 audio) {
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
