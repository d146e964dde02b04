/*
 * Turns user drags on the seek bar into seeks on the audio service and updates the time label.
 * Progress changes made by code are ignored.
 */
package fr.eldedex.corancomplet;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener  {
	final Audio63061 activity;
	SeekBarListener3(Audio63061 audioActivity)
	{
		activity = audioActivity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
	{
		if(fromUser && activity.audioService != null)
		{
			// The label follows the thumb even when no seek is sent.
			if(activity.isPlayingPlaylist())
				activity.audioService.seekTo(progress);
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar)
	{
	}
}
