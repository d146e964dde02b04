/*
 * Each run toggles the current-time view between visible and invisible and flips timeHidden to
 * match. With no view, nothing changes, including the flag.
 */
package fr.eldedex.corancomplet;

import android.view.View;

final class BlinkIndicatorRunnable2 implements Runnable {

    BlinkIndicatorRunnable2(Audio63145 audio63145){
        audio = audio63145;
    }

    @Override
    public final void run(){
        if(audio.currentTimeView != null) {
            if(audio.timeHidden)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            audio.timeHidden = !audio.timeHidden;
        }
    }
    private final Audio63145 audio;
}
