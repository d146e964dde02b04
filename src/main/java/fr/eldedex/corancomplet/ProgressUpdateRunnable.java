/*
 * Copies the service's playback position into the seek bar and current-time label. It then reposts
 * activity.progressUpdater on the seek bar every 1000 ms while the service is playing, so the
 * updates stop once playback stops.
 */
package fr.eldedex.corancomplet;

final class ProgressUpdateRunnable implements Runnable {
  final Audio47545 activity;

  ProgressUpdateRunnable(Audio47545 activity) {
    this.activity = activity;
  }

  public final void run() {
    if (activity.audioService != null) {
      if (activity.seekBar != null) {
        int newValue = activity.audioService.getPosition();
        // A position of -1 is still written to the seek bar, but the label shows "0:00" instead of
        // formatting -1.
        if (newValue != -1) {
          activity.seekBar.setProgress(newValue);
          activity.setCurrentTime(TimeFormatter.format(newValue));
        } else {
          activity.seekBar.setProgress(newValue);
          activity.setCurrentTime("0:00");
        }
        if (activity.audioService.isPlaying()) {
          // The runnable reposted is the activity's progressUpdater field, so the loop continues
          // only while that field refers to a runnable of this kind.
          activity.seekBar.postDelayed(activity.progressUpdater, 1000);
        }
      }
    }
  }
}
