/*
 * Toggles the activity's current time view between visible and invisible on each run, flipping
 * timeHidden to match, so repeated runs make it blink; with no view, nothing changes.
 */
package fr.eldedex.corancomplet;

import android.view.View;

final class BlinkRunnable4 implements Runnable {

    BlinkRunnable4(Audio70524 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.timeHidden)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.timeHidden = !activity.timeHidden;
        }
    }

    private final Audio70524 activity;

}
