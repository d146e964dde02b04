/*
 * Scrolls the given scroll view to the vertical offset saved in the activity, with the horizontal
 * position fixed at zero.
 */
package fr.eldedex.corancomplet;

import android.widget.ScrollView;

final class ScrollRunnable
    implements Runnable
{

    final Audio63061 activity;
    final ScrollView scrollView;

    ScrollRunnable(Audio63061 audioactivity, ScrollView scrollview)
    {
        activity = audioactivity;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
