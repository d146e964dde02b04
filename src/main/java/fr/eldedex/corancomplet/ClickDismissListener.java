package fr.eldedex.corancomplet;

import android.content.DialogInterface;

/**
 * Any dialog button clears the showing flag, whatever its index.
 */
final class ClickDismissListener implements DialogInterface.OnClickListener {

    ClickDismissListener(Audio63242 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.showingTrackInfo = false;
    }

    private final Audio63242 activity;

}
