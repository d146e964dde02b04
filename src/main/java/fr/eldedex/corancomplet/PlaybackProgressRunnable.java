/*
 * Copies the service's playback position to the seek bar and the current-time label, showing 0:00
 * for a position of -1. It reposts audio.seekUpdater after 1000 ms, but only while the service is
 * playing.
 */
package fr.eldedex.corancomplet;

final class PlaybackProgressRunnable implements Runnable {
	final Audio48019 audio;
	
	PlaybackProgressRunnable(Audio48019 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if(audio.audioService != null) {
			if(audio.seekBar != null) {
				int pos = audio.audioService.getPosition();
				if(pos != -1) {
					audio.seekBar.setProgress(pos);
					audio.setCurrentTime(TimeFormatter.format(pos));
				}
				else {
					audio.seekBar.setProgress(pos);
					audio.setCurrentTime("0:00");				
				}
				if(audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.seekUpdater, 1000);			
				}
			}
		}
	}

}
