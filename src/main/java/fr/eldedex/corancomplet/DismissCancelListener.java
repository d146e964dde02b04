/*
 * Clears the showingTrackInfo flag on the Audio63072 screen whenever the dialog it listens to is
 * cancelled.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {

    DismissCancelListener(Audio63072 audio63072){
        audio = audio63072;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface){
        audio.showingTrackInfo = false;
    }
    private final Audio63072 audio;
}
