package fr.eldedex.corancomplet;

import android.view.View;

final class BlinkRunnable implements Runnable {
  final Audio47545 activity;

  BlinkRunnable(Audio47545 activity) {
    this.activity = activity;
  }

  /**
   * Each run flips timeHidden and shows or hides the time label to match, which makes the label
   * blink.
   */
  public final void run() {
    boolean nowHidden = false;
    if (activity.timeCurrent != null) {
      if (activity.timeHidden) {
        activity.timeCurrent.setVisibility(View.VISIBLE);
      } else {
        activity.timeCurrent.setVisibility(View.INVISIBLE);
      }
      if (!activity.timeHidden) {
        nowHidden = true;
      }
      activity.timeHidden = nowHidden;
    }
  }
}
