/*
 * Acts only on user drags: seeks the player when this activity's playlist is the one playing, and
 * updates the time label in either case, so a drag on another playlist only moves the shown time.
 */
package fr.eldedex.corancomplet;

import android.widget.SeekBar;

final class AudioBrowserSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	AudioBrowserSeekBarListener(Audio47574 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar bar) {}
	
	@Override
	public final void onStopTrackingTouch(SeekBar bar) {}
	
	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
	{
		// setProgress calls from the progress ticker report fromUser false, so they are ignored
		// here instead of seeking again.
		if (fromUser && activity.audioService != null)
		{
			if (activity.isPlayingThisPlaylist())
			{
				activity.audioService.seekTo(progress);
			}
			
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
		
		return;
	}
	
	final Audio47574 activity;
}
