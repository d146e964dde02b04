/*
 * Copies the audio service's position into the second activity's seek bar and time label. While
 * the service plays, it posts itself again one second later, so updates end when playback stops.
 */
package fr.eldedex.corancomplet;

final class SecondaryProgressUpdateRunnable implements Runnable {
	final Audio63072 activity;

	SecondaryProgressUpdateRunnable(Audio63072 audioActivity)
	{
		activity = audioActivity;
	}

	@Override
	public final void run()
	{
		if(activity.audioService != null)
			if(activity.seekBar != null)
			{
				int position = activity.audioService.getPosition();
				// A position of -1 is still passed to the seek bar, but the label reads 0:00
				// rather than a formatted time.
				if(position != -1)
				{
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				} else
				{
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText("0:00");
				}
				if(activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
			}
	}
}
