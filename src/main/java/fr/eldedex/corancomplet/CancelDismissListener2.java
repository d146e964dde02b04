/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example with the back key.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class CancelDismissListener2
implements DialogInterface.OnCancelListener {
    final Audio63042 audio;

    CancelDismissListener2(Audio63042 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
