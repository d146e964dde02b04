/*
 * Puts the given ScrollView back at the vertical offset saved in the screen's trackInfoScrollY.
 */
package fr.eldedex.corancomplet;

import android.widget.ScrollView;

final class AudioScrollToPositionRunnable implements Runnable {
	final Audio47809 audio;
	final ScrollView view;

	AudioScrollToPositionRunnable(Audio47809 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}
