/*
 * Keeps an Audio47809 screen's seek bar and current-time text in step with the bound
 * AudioService's play position, and posts the screen's seekUpdater again one second later while
 * the service is playing.
 */
package fr.eldedex.corancomplet;

final class AudioProgressUpdateRunnable implements Runnable {
    final Audio47809 audio;

    AudioProgressUpdateRunnable(Audio47809 act) {
        audio = act;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 means no track is prepared (stopped or still preparing), so the
                // text shows "0:00" instead of a formatted time.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                // The next update is posted only while the state is Playing, so a pause or stop
                // ends the repeating updates.
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
            }
        }
    }
}
