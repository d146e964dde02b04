package fr.eldedex.corancomplet;

/**
 * Toggles the blink view on each run; 0 is VISIBLE and 4 is INVISIBLE.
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
				activity.currentTimeView.setVisibility(0);
			else
				activity.currentTimeView.setVisibility(4);
			// The flag flips after use, so successive runs alternate shown and hidden.
			activity.timeHidden = !activity.timeHidden;
		}
	}
}
