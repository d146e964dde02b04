/*
 * Removes dialog 3 on the Audio63145 screen and shows a long failure toast. pendingTrackInfoItem
 * and currentTask stay as they were.
 */
package fr.eldedex.corancomplet;

import android.widget.Toast;

final class UnableToGetTrackInfoToastAlt implements Runnable {

    UnableToGetTrackInfoToastAlt(Audio63145 audio63145) {
        audio = audio63145;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audio63145 audio;
}
