/*
 * Each run toggles the screen's current-time view between visible and invisible and flips
 * timeHidden to match, so repeated runs make the time blink; it does nothing while the view is
 * null.
 */
package fr.eldedex.corancomplet;

import android.view.View;

final class SecondaryBlinkTask implements Runnable {
   final Audio74987 activity;

   SecondaryBlinkTask(Audio74987 activity) {
      this.activity = activity;
   }

   public final void run() {
      if(this.activity.timeCurrentView != null) {
         // timeHidden true means the view is currently invisible, so it is shown here.
         if(this.activity.timeHidden) {
            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         // Flipped after the change so the next run makes the opposite one.
         this.activity.timeHidden = !this.activity.timeHidden;
      }

   }
}
