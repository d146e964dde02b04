/*
 * Turns user drags on the Audio63072 seek bar into seeks and time text updates, and ignores
 * programmatic changes or a missing service. The service seeks only when it is playing this
 * screen's playlist, but the time text follows the drag either way.
 */
package fr.eldedex.corancomplet;

import android.widget.SeekBar;

final class SeekBarChangeListener2 implements SeekBar.OnSeekBarChangeListener {

    SeekBarChangeListener2(Audio63072 audio63072){
        audio = audio63072;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser){
        if(fromUser && audio.audioService != null) {
            if(audio.isPlayingThisPlaylist())
                audio.audioService.seekTo(progress);
            audio.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar){
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar){
    }
    private final Audio63072 audio;
}
