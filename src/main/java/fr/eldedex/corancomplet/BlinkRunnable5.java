/*
 * Toggles the activity's current-time view between visible and invisible on each run and flips
 * timeHidden to match; while the view is null nothing changes.
 */
package fr.eldedex.corancomplet;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
   final Audio74424 activity;

   BlinkRunnable5(Audio74424 activity) {
      this.activity = activity;
   }

   public final void run() {
      if(this.activity.timeCurrentView != null) {
         if(this.activity.timeHidden) {
            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         this.activity.timeHidden = !this.activity.timeHidden;
      }

   }
}
