/*
 * Turns user drags of the seek bar into seeks on Audio47809's audio service and keeps the shown
 * current time in step. Changes made by code, and any change while no service is bound, are
 * ignored.
 */
package fr.eldedex.corancomplet;

import android.widget.SeekBar;

final class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio47809 audio;

    AudioSeekBarListener(Audio47809 act) {
        audio = act;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            // The seek is sent only while this screen's playlist is playing, but the time label
            // follows the drag either way.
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
