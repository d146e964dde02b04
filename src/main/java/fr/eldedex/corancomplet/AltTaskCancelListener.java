/*
 * On cancel of its dialog, cancels the running track lookup with interruption allowed, forgets it
 * and the pending track, and removes dialog 3. With no lookup running it does nothing.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class AltTaskCancelListener implements DialogInterface.OnCancelListener {
   final Audio47596 activity;

   AltTaskCancelListener(Audio47596 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      if(this.activity.trackLoadTask != null) {
         this.activity.trackLoadTask.cancel(true);
         this.activity.trackLoadTask = null;
         this.activity.pendingTrack = null;
         this.activity.removeDialog(3);
      }

   }
}
