package fr.eldedex.corancomplet;

import android.widget.SeekBar;

/**
 * Updates the seek bar and time label from the service position, and re-posts itself every second
 * while playing.
 */
final class ProgressUpdater implements Runnable
{

	/** Reference to the parent Audio activity. */
	final Audio63207 audio;

	ProgressUpdater(Audio63207 audio)
	{
		this.audio = audio;
	}

	public final void run()
	{
		// skip if service disconnected
		if (audio.audioService == null)
		{
			// cannot do anything if the service wasn't provided
			return;
		} // end if

		// make sure seek bar exists before trying to work with it
		SeekBar seekBar = audio.seekBar;
		if (seekBar != null)
		{
			// update the seek bar with the latest known value
			int position = audio.audioService.getPosition(); 
			// A position of -1 means none is known; the bar still gets -1 but the label shows
			// 0:00.
			if (position != -1)
			{
				// update the seek bar to the new position
				seekBar.setProgress(position);
				audio.setCurrentTime(TimeFormatter.format(position));
			} // end if // position
			else {
				// no known position, so show zero time
				seekBar.setProgress(position);
				audio.setCurrentTime("0:00");
			} // end else // position

			// set up the next tick if still playing
			if (audio.audioService.isPlaying())
			{
				// configure to fire again in one second 
				seekBar.postDelayed(audio.progressUpdater, 1000);
			} // end if
		} // end if
	} // end run()
 
} // end class
// -----------------------------------------------------------------------
