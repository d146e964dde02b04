package fr.eldedex.corancomplet;

import android.widget.SeekBar;

// Seek bar progress listener
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final Audio47585 audio;
	
	SeekBarListener(Audio47585 audio) {
		this.audio = audio;
	}
	
	// Unused
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	// Unused
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Moves are sent to the service only when they come from the user, so programmatic progress
	 * updates don't trigger a seek.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Only notify the service if the user has moved the seek bar
        // and we have a valid service reference
        if (fromUser && (this.audio.audioService != null)) {
        	// Seek only when the player allows it
        	if (this.audio.isPlayingThisPlaylist())
        		this.audio.audioService.seekTo(progress);
        	// The time label follows the bar even when isPlayingThisPlaylist is false and no seek happens.
        	this.audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }
}
