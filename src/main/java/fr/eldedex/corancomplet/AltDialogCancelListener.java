/*
 * Clears the owning screen's showingTrackInfo flag when the dialog it listens to is cancelled
 * instead of closed by a button.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class AltDialogCancelListener implements DialogInterface.OnCancelListener {
   final Audio47596 activity;

   AltDialogCancelListener(Audio47596 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
