/*
 * Restores the vertical scroll of the given ScrollView to the activity's saved trackInfoScrollY,
 * always at horizontal offset 0.
 */
package fr.eldedex.corancomplet;

import android.widget.ScrollView;

final class SecondaryScrollRunnable implements Runnable {
   final Audio74987 activity;
   final ScrollView scrollView;

   SecondaryScrollRunnable(Audio74987 activity, ScrollView scroll) {
      this.activity = activity;
      this.scrollView = scroll;
   }

   public final void run() {
      this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
   }
}
