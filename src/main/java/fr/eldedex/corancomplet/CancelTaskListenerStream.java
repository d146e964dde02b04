package fr.eldedex.corancomplet;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog interrupts and drops any running lookup, clears the pending item
 * and removes dialog 3; with no loader set, nothing happens.
 */
final class CancelTaskListenerStream implements DialogInterface.OnCancelListener {

    CancelTaskListenerStream(Audio70524 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (activity.trackInfoLoader != null) {
            activity.trackInfoLoader.cancel(true);
            activity.trackInfoLoader = null;
            activity.pendingTrackItem = null;
            activity.removeDialog(3);
        }
    }

    private final Audio70524 activity;

}
