/*
 * Scrolls the given view to the activity's saved trackInfoScrollY, at horizontal position 0; the
 * track-info callbacks reset that offset to 0 for each new track.
 */
package fr.eldedex.corancomplet;

import android.widget.ScrollView;

final class AudioBrowserScrollRunnable implements Runnable
{
	AudioBrowserScrollRunnable(Audio47574 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run()
	{
		scrollView.scrollTo(0, activity.trackInfoScrollY);
		return;
	}
	
	final Audio47574 activity;
	final ScrollView scrollView;
}
