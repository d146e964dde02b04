/*
 * Turns user drags on the seek bar into seeks and label updates. Programmatic progress changes are
 * ignored, so the position poller's own setProgress calls don't trigger seeks.
 */
package fr.eldedex.corancomplet;

import android.widget.SeekBar;

final class SeekBarListener6
implements SeekBar.OnSeekBarChangeListener {
    final Audio63042 audio;

    SeekBarListener6(Audio63042 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            // Seeks only when the activity's playlist is the one playing, while the label follows
            // the thumb either way.
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
