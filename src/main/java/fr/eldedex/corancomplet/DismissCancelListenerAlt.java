/*
 * Clears the showingTrackInfo flag on the Audio63145 screen whenever the dialog it listens to is
 * cancelled.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class DismissCancelListenerAlt implements DialogInterface.OnCancelListener {

    DismissCancelListenerAlt(Audio63145 audio63145){
        audio = audio63145;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface){
        audio.showingTrackInfo = false;
    }
    private final Audio63145 audio;
}
