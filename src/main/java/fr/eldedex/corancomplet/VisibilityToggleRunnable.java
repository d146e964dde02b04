package fr.eldedex.corancomplet;

import android.view.View;

final class VisibilityToggleRunnable
implements Runnable {
    final Audio63042 audio;

    VisibilityToggleRunnable(Audio63042 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Each run flips the current-time view between visible and invisible, then inverts
        // timeHidden for the next run.
        if (this.audio.currentTimeView != null) {
            if (this.audio.timeHidden) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.audio.timeHidden = !this.audio.timeHidden;
        }
    }
}
