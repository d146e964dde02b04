package fr.eldedex.corancomplet;

import android.view.View;

/**
 * Toggles the current-time view on each run, so posting it repeatedly makes the label blink.
 */
final class VisibilityBlinkRunnable implements Runnable {
    final Audio47907 audio;

    VisibilityBlinkRunnable(Audio47907 act) {
        audio = act;
    }

    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            if (audio.timeHidden) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag records whether the view is now hidden; it flips only when the view exists.
            audio.timeHidden = !audio.timeHidden;
        }
    }
}
