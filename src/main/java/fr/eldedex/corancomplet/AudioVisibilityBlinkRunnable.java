package fr.eldedex.corancomplet;

import android.view.View;

/**
 * Toggles the current-time view on each run, so posting it repeatedly makes the label blink.
 */
final class AudioVisibilityBlinkRunnable implements Runnable {
    final Audio47809 audio;

    AudioVisibilityBlinkRunnable(Audio47809 act) {
        audio = act;
    }

    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            if (audio.timeHidden) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the view's space, so the layout does not shift while the label
                // blinks.
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag records whether the view is now hidden; it flips only when the view exists.
            audio.timeHidden = !audio.timeHidden;
        }
    }
}
