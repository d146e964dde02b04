package fr.eldedex.corancomplet;

import android.view.View;

/**
 * Toggles the blink view on each run between VISIBLE and INVISIBLE.
 */
final class BlinkRunnable2 implements Runnable {
	final Audio63061 activity;

	BlinkRunnable2(Audio63061 audioActivity)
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
			// The flag flips after use, so successive runs alternate shown and hidden.
			activity.timeHidden = !activity.timeHidden;
		}
	}
}
