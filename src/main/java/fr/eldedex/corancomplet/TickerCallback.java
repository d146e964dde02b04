package fr.eldedex.corancomplet;

/**
 * Flashes the current-time view: each run toggles it between VISIBLE (0) and INVISIBLE (4).
 */
final class TickerCallback implements Runnable {
   final Audio75025 activity;

   TickerCallback(Audio75025 activity) {
      this.activity = activity;
   }

   public final void run() {
      if(this.activity.timeCurrentView != null) {
         if(this.activity.timeHidden) {
            this.activity.timeCurrentView.setVisibility(0);
         } else {
            this.activity.timeCurrentView.setVisibility(4);
         }

         this.activity.timeHidden = !this.activity.timeHidden;
      }

   }
}
