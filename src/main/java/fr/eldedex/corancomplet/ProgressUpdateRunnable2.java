package fr.eldedex.corancomplet;

/**
 * Updates the seek bar and time label, and reposts itself every second while playing.
 */
final class ProgressUpdateRunnable2 implements Runnable {
    final Audio47907 audio;

    ProgressUpdateRunnable2(Audio47907 act) {
        audio = act;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 shows "0:00" instead of formatting the position.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    Audio47907.access$5600(audio, Audio47907
                            .access$3000(position));
                } else {
                    audio.seekBar.setProgress(position);
                    Audio47907.access$5600(audio, "0:00");
                }
                // Reposting stops once playback stops, so the loop ends by itself.
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
            } else {
                Audio47907.access$3900();
            }
        }
    }
}
