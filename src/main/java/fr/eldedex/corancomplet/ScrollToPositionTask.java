/*
 * Scrolls the given ScrollView vertically to audio.trackInfoScrollY with x kept at 0; the offset
 * is read when the task runs, not when it is built.
 */
package fr.eldedex.corancomplet;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
	
	final Audio47585 audio;
	final ScrollView scrollView;
	
	ScrollToPositionTask(Audio47585 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		// Scroll to correct position
		this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
	}
}
