/*
 * Copies the audio service's position into the seek bar and time label. While the service plays,
 * it posts itself again one second later, so the ticks end once playback stops.
 */
package fr.eldedex.corancomplet;

final class ProgressUpdateRunnable3 implements Runnable {
	final Audio63061 activity;

	ProgressUpdateRunnable3(Audio63061 audioActivity)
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
				// A position of -1 is still passed to the seek bar, but the label shows 0:00
				// instead of a formatted time.
				if(position != -1)
				{
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				} else
				{
					activity.seekBar.setProgress(position);
					activity.setCurrentTime("0:00");
				}
				if(activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
			}
	}
}
