/*
 * Turns user drags on the seek bar into seeks and time text updates; changes made by code, where
 * fromUser is false, are ignored.
 */
package fr.eldedex.corancomplet;

import android.widget.SeekBar;

final class SeekBarListenerStream implements SeekBar.OnSeekBarChangeListener {

    SeekBarListenerStream(Audio70524 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // Seeking happens only while the activity's playlist is playing; the time text still
            // follows the drag otherwise.
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    private final Audio70524 activity;

}
