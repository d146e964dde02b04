/*
 * Flips the second activity's time label between visible and invisible on each run and records the
 * new state. It does nothing while the label is null.
 */
package fr.eldedex.corancomplet;

import android.view.View;

final class SecondaryBlinkRunnable implements Runnable {
	final Audio63072 activity;

	SecondaryBlinkRunnable(Audio63072 audioActivity)
	{
		activity = audioActivity;
	}

	@Override
	public final void run()
	{
		if(activity.currentTimeView != null)
		{
			if(activity.timeHidden)
				activity.currentTimeView.setVisibility(View.VISIBLE);
			else
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			activity.timeHidden = !activity.timeHidden;
		}
	}
}
