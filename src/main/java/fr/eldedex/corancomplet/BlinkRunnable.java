package fr.eldedex.corancomplet;

final class BlinkRunnable implements Runnable {
  final Audio47545 activity;

  BlinkRunnable(Audio47545 activity) {
    this.activity = activity;
  }

  /**
   * Each run flips timeHidden and shows or hides the time label to match, which makes the label
   * blink. 0 is VISIBLE and 4 is INVISIBLE.
   */
  public final void run() {
    boolean nowHidden = false;
    if (activity.timeCurrent != null) {
      if (activity.timeHidden) {
        activity.timeCurrent.setVisibility(0);
      } else {
        activity.timeCurrent.setVisibility(4);
      }
      if (!activity.timeHidden) {
        nowHidden = true;
      }
      activity.timeHidden = nowHidden;
    }
  }
}
