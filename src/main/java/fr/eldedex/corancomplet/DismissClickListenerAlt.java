/*
 * Clears the showingTrackInfo flag on the Audio63145 screen on any button click in the dialog,
 * whichever button was pressed.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class DismissClickListenerAlt implements DialogInterface.OnClickListener {

    DismissClickListenerAlt(Audio63145 audio63145){
        audio = audio63145;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which){
        audio.showingTrackInfo = false;
    }
    private final Audio63145 audio;
}
