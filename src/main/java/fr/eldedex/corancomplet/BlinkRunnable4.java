package fr.eldedex.corancomplet;

/**
 * Toggles the time label between VISIBLE (0) and INVISIBLE (4) on each run, to make it blink.
 */
final class BlinkRunnable4 implements Runnable {

    BlinkRunnable4(Audio70524 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.timeHidden)
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            activity.timeHidden = !activity.timeHidden;
        }
    }

    private final Audio70524 activity;

}
