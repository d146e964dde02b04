package fr.eldedex.corancomplet;

/**
 * Alternates the blink view between VISIBLE (0) and INVISIBLE (4) on each run.
 */
final class SecondaryBlinkRunnable implements Runnable {
	final Audio63072 activity;

	SecondaryBlinkRunnable(Audio63072 audioActivity)
	{
		activity = audioActivity;
	}

	@Override
	public final void run()
	{
		if(activity.blinkView != null)
		{
			if(activity.blinkShow)
				activity.blinkView.setVisibility(0);
			else
				activity.blinkView.setVisibility(4);
			// Flipping after use makes consecutive runs alternate.
			activity.blinkShow = !activity.blinkShow;
		}
	}
}
