/*
 * Clears the showingTrackInfo flag on the Audio63072 screen on any button click in the dialog,
 * whichever button was pressed.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    DismissClickListener(Audio63072 audio63072){
        audio = audio63072;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which){
        audio.showingTrackInfo = false;
    }
    private final Audio63072 audio;
}
