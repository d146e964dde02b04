/*
 * Sends seek bar drags made by the user to Audio47907's audio service and updates the time label.
 * Programmatic changes and any change while unbound are ignored.
 */
package fr.eldedex.corancomplet;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio47907 audio;

    SeekBarChangeListener(Audio47907 act) {
        audio = act;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            // Seeking needs this playlist to be playing, while the time label always follows the
            // drag.
            if (audio.isPlaylistPlaying()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
