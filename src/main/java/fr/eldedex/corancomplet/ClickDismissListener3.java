/*
 * Dialog button handler that clears the activity's showingTrackInfo flag; which button was pressed
 * is ignored.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class ClickDismissListener3
implements DialogInterface.OnClickListener {
    final Audio63042 audio;

    ClickDismissListener3(Audio63042 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.audio.showingTrackInfo = false;
    }
}
