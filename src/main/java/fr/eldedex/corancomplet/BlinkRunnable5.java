package fr.eldedex.corancomplet;

/**
 * Flashes the current-time view: each run toggles it between VISIBLE (0) and INVISIBLE (4).
 */
final class BlinkRunnable5 implements Runnable {
   final Audio74424 activity;

   BlinkRunnable5(Audio74424 activity) {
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
