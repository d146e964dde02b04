/*
 * Any button press on its dialog clears the activity's showingTrackInfo flag; the button index is
 * ignored.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class ClickDismissListenerStream implements DialogInterface.OnClickListener {

    ClickDismissListenerStream(Audio70524 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.showingTrackInfo = false;
    }

    private final Audio70524 activity;

}
