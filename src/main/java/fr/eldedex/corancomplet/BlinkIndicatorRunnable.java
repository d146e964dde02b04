/*
 * Each run flips the current-time view between visible and invisible and inverts the shared
 * timeHidden flag to match; a null view skips everything.
 */
package fr.eldedex.corancomplet;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable {

	final Audio62989 audio;

	BlinkIndicatorRunnable(Audio62989 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if(audio.currentTimeView != null) {
			if(audio.timeHidden) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			audio.timeHidden = !audio.timeHidden;
		}
	}
}
