package fr.eldedex.corancomplet;

/**
 * Updates the seek bar and time text, rescheduling itself every second while playback continues.
 */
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
				int i = activity.audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the time shows "0:00".
				if(i != -1)
				{
					activity.seekBar.setProgress(i);
					activity.setCurrentTime(TimeFormatter.format(i));
				} else
				{
					activity.seekBar.setProgress(i);
					activity.setCurrentTime("0:00");
				}
				// Stops rescheduling once playback ends, so a paused or stopped player stops the
				// updates.
				if(activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
			}
	}
}
