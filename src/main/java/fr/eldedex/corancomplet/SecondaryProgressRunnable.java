/*
 * Copies the service's play position to the seek bar and the current-time label, then reposts the
 * activity's seekBarUpdater one second later while playback continues, so the bar updates once a
 * second until playing stops.
 */
package fr.eldedex.corancomplet;

final class SecondaryProgressRunnable implements Runnable {
   final Audio74987 activity;

   SecondaryProgressRunnable(Audio74987 activity) {
      this.activity = activity;
   }

   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // -1 marks no position; the label then reads 0:00.
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               Audio74987.showTimeCurrent(this.activity, Audio74987.formatTime(position));
            } else {
               this.activity.seekBar.setProgress(position);
               Audio74987.showTimeCurrent(this.activity, "0:00");
            }

            if(this.activity.audioService.isPlaying()) {
               this.activity.seekBar.postDelayed(this.activity.seekBarUpdater, 1000L);
            }
         }
      }

   }
}
