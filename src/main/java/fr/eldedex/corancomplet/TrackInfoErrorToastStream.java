/*
 * Closes dialog 3 and shows a long error toast; the pending item and loader fields are left
 * untouched.
 */
package fr.eldedex.corancomplet;

import android.widget.Toast;

final class TrackInfoErrorToastStream implements Runnable {

    TrackInfoErrorToastStream(Audio70524 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audio70524 activity;

}
