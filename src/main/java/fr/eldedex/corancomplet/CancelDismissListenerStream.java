/*
 * When a dialog is cancelled, for example by the back key, clears the activity's showingTrackInfo
 * flag so the info counts as hidden.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class CancelDismissListenerStream implements DialogInterface.OnCancelListener {

    CancelDismissListenerStream(Audio70524 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.showingTrackInfo = false;
    }

    private final Audio70524 activity;

}
