/*
 * Lets the user seek by dragging the bar; progress changes made by code, with fromUser false, are
 * ignored.
 */
package fr.eldedex.corancomplet;

import android.widget.SeekBar;

final class SecondarySeekListener implements SeekBar.OnSeekBarChangeListener {
   final Audio74987 activity;

   SecondarySeekListener(Audio74987 activity) {
      this.activity = activity;
   }

   public final void onStopTrackingTouch(SeekBar seekBar) {
   }

   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   public final void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
      if(fromUser && this.activity.audioService != null) {
         // The service seeks only while this screen's playlist is playing, but the label still
         // shows the dragged time.
         if(this.activity.isPlaylistPlaying()) {
            this.activity.audioService.seekTo(progress);
         }

         Audio74987.showTimeCurrent(this.activity, Audio74987.formatTime(progress));
      }

   }
}
