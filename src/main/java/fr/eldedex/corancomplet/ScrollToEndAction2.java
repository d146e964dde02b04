/*
 * When run, scrolls the given view to the vertical offset saved in the screen's trackInfoScrollY
 * rather than to its end, with x kept at 0.
 */
package fr.eldedex.corancomplet;

import android.widget.ScrollView;

final class ScrollToEndAction2 implements Runnable {
   final Audio47670 activity;
   final ScrollView scrollView;

   ScrollToEndAction2(Audio47670 activity, ScrollView scroll) {
      this.activity = activity;
      this.scrollView = scroll;
   }

   public final void run() {
      this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
   }
}
