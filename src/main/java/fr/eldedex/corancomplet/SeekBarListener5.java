package fr.eldedex.corancomplet;

import android.widget.SeekBar;

/**
 * Only user drags (fromUser) are acted on, so the progress updater's own setProgress calls never
 * seek.
 */
final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener {

    SeekBarListener5(Audio63242 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // The service seeks only while the activity's playlist is the one playing, but the
            // time text follows the drag either way, so a drag shows the new time even when
            // nothing seeks.
            if (activity.isPlaylistPlaying())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /**
     * Touch start and stop need no handling, because each progress change already seeks.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    private final Audio63242 activity;

}
