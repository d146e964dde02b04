/*
 * Reports a failed track-info lookup: removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message.
 */
package fr.eldedex.corancomplet;

import android.widget.Toast;

final class SecondaryTrackInfoErrorRunnable implements Runnable {
   final Audio74987 activity;

   SecondaryTrackInfoErrorRunnable(Audio74987 activity) {
      this.activity = activity;
   }

   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
