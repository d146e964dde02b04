/*
 * Restores a vertical scroll position on the given view from the activity's trackInfoScrollY,
 * keeping x at 0; the field is read at run time, not at construction.
 */
package fr.eldedex.corancomplet;

import android.widget.ScrollView;

final class ScrollToPositionRunnableStream implements Runnable {

    ScrollToPositionRunnableStream(Audio70524 activity, ScrollView scrollview) {
        this.activity = activity;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    private final Audio70524 activity;
    private final ScrollView scrollView;

}
