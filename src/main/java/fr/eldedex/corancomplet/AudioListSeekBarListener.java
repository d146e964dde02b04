/*
 * Seek bar handler that reacts only to user input: it seeks the player when the current playlist
 * is playing and updates the time label either way.
 */
package fr.eldedex.corancomplet;

import android.widget.SeekBar;

final class AudioListSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	AudioListSeekBarListener(Audio47545 activity)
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
		// Progress set by code arrives with fromUser false, so the ticker's own updates never
		// trigger a seek.
		if (fromUser && activity.audioService != null)
		{
			if (activity.isPlayingCurrentPlaylist())
			{
				activity.audioService.seekTo(progress);
			}
			
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
		
		return;
	}
	
	final Audio47545 activity;
}
