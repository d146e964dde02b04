/*
 * Clears the Audio47670 activity's showingTrackInfo flag when its dialog is clicked, whatever the
 * button.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class TrackInfoOkListener2 implements DialogInterface.OnClickListener {
   final Audio47670 activity;

   TrackInfoOkListener2(Audio47670 activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
