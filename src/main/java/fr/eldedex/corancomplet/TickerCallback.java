/*
 * Each call toggles the visibility of the Audio75025 current-time label, so calling it at a fixed
 * period blinks the label.
 */
package fr.eldedex.corancomplet;

import android.view.View;

final class TickerCallback implements Runnable {
   final Audio75025 activity;

   TickerCallback(Audio75025 activity) {
      this.activity = activity;
   }

   public final void run() {
      // Without a label view the flag stays unchanged.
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
