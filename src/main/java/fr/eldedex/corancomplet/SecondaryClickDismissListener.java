/*
 * A click on any button of its dialog clears the activity's showingTrackInfo flag, whichever
 * button was pressed.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class SecondaryClickDismissListener implements DialogInterface.OnClickListener {
   final Audio74987 activity;

   SecondaryClickDismissListener(Audio74987 activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
