/*
 * Makes the current-time view blink: each run flips it between visible and invisible and inverts
 * the shared timeHidden flag.
 */
package fr.eldedex.corancomplet;

import android.view.View;

final class AudioBrowserBlinkRunnable implements Runnable
{
	AudioBrowserBlinkRunnable(Audio47574 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		if (activity.timeCurrentView != null)
		{
			if (activity.timeHidden)
			{
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			
			// The flag only changes when the view exists, so a null view keeps the blink phase
			// where it was.
			activity.timeHidden = !activity.timeHidden;
		}
		
		return;
	}
	
	final Audio47574 activity;
}
