/*
 * When its dialog is cancelled, clears the showingTrackInfo flag of the Audio47670 activity it was
 * made with.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
   final Audio47670 activity;

   TrackInfoCancelListener2(Audio47670 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
