package fr.eldedex.corancomplet;

import android.view.View;

/**
 * Toggles the current-time view each run, so reposting makes it blink.
 */
final class VisibilityBlinkRunnable2 implements Runnable {
	final Audio48019 audio;

	VisibilityBlinkRunnable2(Audio48019 act) {
		audio = act;
	}

	@Override
	public final void run() {
		if (audio.currentTimeView != null) {
			if (audio.timeHidden) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// The flag records whether the view is hidden and flips only when the view exists.
			audio.timeHidden = !audio.timeHidden;
		}
	}
}
