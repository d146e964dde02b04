/*
 * A click on any dialog button clears showingTrackInfo, the same effect CancelListener has on a
 * cancel.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class ClickDismissListener2 implements DialogInterface.OnClickListener {
   final Audio74424 activity;

   ClickDismissListener2(Audio74424 activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
