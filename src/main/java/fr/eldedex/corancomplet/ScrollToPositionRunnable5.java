/*
 * Scrolls the given view vertically to the activity's trackInfoScrollY, with x fixed at 0; the
 * field is read when run, not when constructed.
 */
package fr.eldedex.corancomplet;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {

	ScrollToPositionRunnable5(Audio63242 activity, ScrollView scrollview) {
		this.activity = activity;
		scrollView = scrollview;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

	private final Audio63242 activity;
	private final ScrollView scrollView;

}
