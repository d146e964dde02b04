/*
 * Scrolls the given scroll view back to the saved vertical offset trackInfoScrollY, which the
 * track-info callbacks reset to 0.
 */
package fr.eldedex.corancomplet;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {
	final Audio62989 audio;
	final ScrollView scrollView;
	
	ScrollToPositionRunnableAlt(
			Audio62989 audio, 
			ScrollView scrollView) {
		this.audio = audio;	
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
