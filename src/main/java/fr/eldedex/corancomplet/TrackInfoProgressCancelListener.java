/*
 * On cancel of its dialog, stops the activity's track-info task with interruption, clears the task
 * and item and removes dialog 3; without a task it does nothing.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
   final Audio75025 activity;

   TrackInfoProgressCancelListener(Audio75025 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      if(this.activity.trackInfoTask != null) {
         this.activity.trackInfoTask.cancel(true);
         Audio75025.clearTrackInfoTask(this.activity);
         Audio75025.clearTrackInfoItem(this.activity);
         this.activity.removeDialog(3);
      }

   }
}
