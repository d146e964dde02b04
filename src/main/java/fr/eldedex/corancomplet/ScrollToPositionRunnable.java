/*
 * Scrolls the given view to trackInfoScrollY, read when the runnable runs, with x kept at 0.
 */
package fr.eldedex.corancomplet;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
	final Audio47907 audio;
	final ScrollView view;

	ScrollToPositionRunnable(Audio47907 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}
