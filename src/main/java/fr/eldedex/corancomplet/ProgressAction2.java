/*
 * Updates the screen's seek bar and elapsed-time label from the player's position, then posts the
 * screen's progressRunnable again one second later while the player is still playing.
 */
package fr.eldedex.corancomplet;

final class ProgressAction2 implements Runnable {
   final Audio47670 activity;

   ProgressAction2(Audio47670 activity) {
      this.activity = activity;
   }

   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 is still passed to the seek bar, but the label shows 0:00 instead
            // of a formatted time.
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime(TimeFormatter.format(position));
            } else {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime("0:00");
            }

            if(this.activity.audioService.isPlaying()) {
               // Rescheduling stops once playback stops, so the updates end without any explicit
               // removal.
               this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
            }
         }
      }

   }
}
