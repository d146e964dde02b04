/*
 * Updates the seek bar and time label from the player position and reposts itself every second
 * while playing, so the ticker stops by itself once playback stops.
 */
package fr.eldedex.corancomplet;

final class AudioBrowserProgressRunnable implements Runnable
{
	AudioBrowserProgressRunnable(Audio47574 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				int pos = activity.audioService.getPosition();
				
				// A position of -1 is still passed to the bar but shown as 0:00 rather than
				// formatted.
				if (pos != -1)
				{
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(TimeFormatter.format(pos));
				}
				else
				{
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime("0:00");
				}
				
				if (activity.audioService.isPlaying())
				{
					activity.seekBar.postDelayed(activity.progressTicker, 1000l);
				}
			}
		}
		
		return;
	}
	
	final Audio47574 activity;
}
