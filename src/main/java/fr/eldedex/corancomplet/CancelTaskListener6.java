/*
 * On dialog cancel, interrupts any running info task, forgets the item it was fetching and removes
 * dialog 3; with no task pending nothing happens.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class CancelTaskListener6
implements DialogInterface.OnCancelListener {
    final Audio63042 audio;

    CancelTaskListener6(Audio63042 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            this.audio.infoTask = null;
            this.audio.pendingTrackInfoItem = null;
            this.audio.removeDialog(3);
        }
    }
}
