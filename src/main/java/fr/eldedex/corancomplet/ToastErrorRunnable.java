/*
 * Error path for a track info fetch: removes dialog 3 and reports the failure in a long toast,
 * leaving the info fields and the pending item unchanged.
 */
package fr.eldedex.corancomplet;

import android.widget.Toast;

final class ToastErrorRunnable
implements Runnable {
    final Audio63042 audio;

    ToastErrorRunnable(Audio63042 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Closes progress dialog 3 and shows a long toast.
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
