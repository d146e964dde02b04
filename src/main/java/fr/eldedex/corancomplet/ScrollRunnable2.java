/*
 * Scrolls the given view to the activity's saved trackInfoScrollY at horizontal offset 0, so
 * posting it restores a remembered position.
 */
package fr.eldedex.corancomplet;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
   final Audio74424 activity;
   final ScrollView scrollView;

   ScrollRunnable2(Audio74424 activity, ScrollView scroll) {
      this.activity = activity;
      this.scrollView = scroll;
   }

   public final void run() {
      this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
   }
}
