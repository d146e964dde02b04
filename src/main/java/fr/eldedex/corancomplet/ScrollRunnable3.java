/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY with x fixed at 0; the offset is
 * read when run executes, not when the runnable is built.
 */
package fr.eldedex.corancomplet;

import android.widget.ScrollView;

final class ScrollRunnable3
implements Runnable {
    final Audio63042 audio;
    final ScrollView scrollView;

    ScrollRunnable3(Audio63042 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
