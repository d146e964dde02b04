/*
 * Closes dialog 3 and shows a long error toast; the pending item and task fields stay set.
 */
package fr.eldedex.corancomplet;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {

    TrackInfoErrorToast(Audio63242 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audio63242 activity;

}
