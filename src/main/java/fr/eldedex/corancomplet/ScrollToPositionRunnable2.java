/*
 * Scrolls the given scroll view back to the saved vertical offset trackInfoScrollY, which the
 * track-info callbacks reset to 0.
 */
package fr.eldedex.corancomplet;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
	final Audio48019 audio;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable2(
			Audio48019 audio, 
			ScrollView scrollView) {
		this.audio = audio;	
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
