/*
 * Restores the saved vertical scroll position of the track-info ScrollView on the Audio63145
 * screen, keeping the horizontal offset at zero.
 */
package fr.eldedex.corancomplet;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt2 implements Runnable {

    final ScrollView view;

    ScrollToPositionRunnableAlt2(Audio63145 audio63145, ScrollView scrollview){
        audio = audio63145;
        view = scrollview;
    }

    @Override
    public final void run(){
        view.scrollTo(0, audio.trackInfoScrollY);
    }
    private final Audio63145 audio;
}
