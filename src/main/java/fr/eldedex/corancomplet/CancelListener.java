/*
 * When the dialog is cancelled, clears the activity's showingTrackInfo flag so the track info no
 * longer counts as showing.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
   final Audio74424 activity;

   CancelListener(Audio74424 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
