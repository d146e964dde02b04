/*
 * Only user drags with a bound service act. The label always follows the dragged position, but the
 * service seeks only while it plays this activity's playlist, so otherwise only the display moves.
 */
package fr.eldedex.corancomplet;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio48019 audio;
	
	ProgressSeekListener(Audio48019 audio) {
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int pos, boolean user) {
		if(user && audio.audioService != null) {

			if(audio.isPlayingCurrentPlaylist()) {
				audio.audioService.seekTo(pos);
			}

						
			audio.setCurrentTime(TimeFormatter.format(pos));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
