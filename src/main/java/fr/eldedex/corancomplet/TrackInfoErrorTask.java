/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package fr.eldedex.corancomplet;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

	final Audio47585 audio;
	
	TrackInfoErrorTask(Audio47585 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		this.audio.removeDialog(3);
		Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
