/*
 * On cancel of its dialog, clears the activity's showingTrackInfo flag, so the track info no
 * longer counts as showing.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class SecondaryCancelListener implements DialogInterface.OnCancelListener {
   final Audio74987 activity;

   SecondaryCancelListener(Audio74987 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
