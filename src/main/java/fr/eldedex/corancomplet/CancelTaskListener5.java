/*
 * Cancelling the dialog interrupts a running info task, clears the task and the pending track
 * item, and removes dialog 3; with no task, cancelling does nothing.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class CancelTaskListener5 implements DialogInterface.OnCancelListener {
   final Audio74424 activity;

   CancelTaskListener5(Audio74424 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      if(this.activity.infoTask != null) {
         this.activity.infoTask.cancel(true);
         Audio74424.clearInfoTask(this.activity);
         Audio74424.clearPendingTrackItem(this.activity);
         this.activity.removeDialog(3);
      }

   }
}
