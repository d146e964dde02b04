/*
 * When its dialog is cancelled, clears the showingTrackInfo flag of the Audio75025 activity it was
 * made with.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class TrackInfoCancelListener3 implements DialogInterface.OnCancelListener {
   final Audio75025 activity;

   TrackInfoCancelListener3(Audio75025 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
