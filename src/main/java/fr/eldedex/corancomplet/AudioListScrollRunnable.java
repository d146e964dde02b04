/*
 * Restores the track-info scroll view to the activity's saved vertical offset, with the horizontal
 * position fixed at 0.
 */
package fr.eldedex.corancomplet;

import android.widget.ScrollView;

final class AudioListScrollRunnable implements Runnable
{
	AudioListScrollRunnable(Audio47545 activity, ScrollView scrollView)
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
	
	final Audio47545 activity;
	final ScrollView scrollView;
}
