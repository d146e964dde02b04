/*
 * When a dialog is cancelled, for example by the back key, clears showingTrackInfo so the info is
 * no longer treated as showing.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {

    CancelDismissListener(Audio63242 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.showingTrackInfo = false;
    }

    private final Audio63242 activity;

}
