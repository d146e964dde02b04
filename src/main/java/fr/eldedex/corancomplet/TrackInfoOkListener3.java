/*
 * Clears the Audio75025 showingTrackInfo flag, which TrackInfoListener sets, on any button of its
 * dialog.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class TrackInfoOkListener3 implements DialogInterface.OnClickListener {
   final Audio75025 activity;

   TrackInfoOkListener3(Audio75025 activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
