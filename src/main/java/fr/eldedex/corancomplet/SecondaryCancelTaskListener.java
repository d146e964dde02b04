/*
 * Cancelling its dialog stops a pending track-info lookup: the task is cancelled with interruption
 * allowed, the activity's stored task and item are cleared, and dialog 3 is removed.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class SecondaryCancelTaskListener implements DialogInterface.OnCancelListener {
   final Audio74987 activity;

   SecondaryCancelTaskListener(Audio74987 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      // Nothing happens when no lookup is pending.
      if(this.activity.trackInfoTask != null) {
         this.activity.trackInfoTask.cancel(true);
         Audio74987.clearTrackInfoTask(this.activity);
         Audio74987.clearTrackInfoItem(this.activity);
         this.activity.removeDialog(3);
      }

   }
}
