/*
 * Restores the saved vertical scroll position of the track-info ScrollView on the Audio63072
 * screen, keeping the horizontal offset at zero.
 */
package fr.eldedex.corancomplet;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {

    final ScrollView view;

    ScrollToPositionRunnable3(Audio63072 audio63072, ScrollView scrollview){
        audio = audio63072;
        view = scrollview;
    }

    @Override
    public final void run(){
        view.scrollTo(0, audio.trackInfoScrollY);
    }
    private final Audio63072 audio;
}
