/*
 * Turns user drags on the seek bar into seeks of the audio service, but only while that service
 * plays this screen's playlist. Once a service is bound, the elapsed-time label follows the drag
 * either way. Changes made by code are ignored.
 */
package fr.eldedex.corancomplet;

import android.widget.SeekBar;

final class AltSeekBarListener implements SeekBar.OnSeekBarChangeListener {
   final Audio47596 activity;

   AltSeekBarListener(Audio47596 activity) {
      this.activity = activity;
   }

   public final void onStopTrackingTouch(SeekBar seekBar) {
   }

   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   public final void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
      if(fromUser && this.activity.audioService != null) {
         if(this.activity.isPlayingThisPlaylist()) {
            this.activity.audioService.seekTo(progress);
         }

         this.activity.setCurrentTime(TimeFormatter.format(progress));
      }

   }
}
