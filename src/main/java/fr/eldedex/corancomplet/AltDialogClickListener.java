/*
 * Clears the owning screen's showingTrackInfo flag on any button click of its dialog; which button
 * does not matter.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class AltDialogClickListener implements DialogInterface.OnClickListener {
   final Audio47596 activity;

   AltDialogClickListener(Audio47596 activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
