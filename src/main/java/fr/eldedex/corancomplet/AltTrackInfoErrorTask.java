/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package fr.eldedex.corancomplet;

import android.widget.Toast;

final class AltTrackInfoErrorTask implements Runnable {
   final Audio47596 activity;

   AltTrackInfoErrorTask(Audio47596 activity) {
      this.activity = activity;
   }

   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
