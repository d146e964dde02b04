package fr.eldedex.corancomplet;

import android.widget.SeekBar;

/**
 * Turns seek bar drags into seeks on the playback service.
 */
final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener
{

 /**
  * Constructor.
  */
 SeekBarListener4(Audio63207 audio)
 {
  this.audio = audio;
 } //end constructor

 
	final Audio63207 audio;

	public final void onProgressChanged(SeekBar seekBar, int progress,
		boolean fromUser)
	{
		// only respond to user changes while the service is available
		if (fromUser && (audio.audioService != null))
		{
			// The label still follows the thumb when the active list is not playing, though no
			// seek is done.
			if (audio.isPlayingPlaylist())
			{
				audio.audioService.seekTo(progress);
			} // end if
			// update display to not wait for timer refresh
			audio.setCurrentTime(TimeFormatter.format(progress));
	    } // end if // fromUser
    } // end onProgressChanged()
	
	
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
		// do nothing
	} // end onStartTrackingTouch()
	
	
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		// do nothing
	} // end onStopTrackingTouch()

	
} // end class
// -----------------------------------------------------------------------
