/*
 * Refreshes the seek bar and elapsed-time label from the playback position, then reposts itself
 * one second later while the service is playing. This forms a polling loop that ends once playback
 * stops.
 */
package fr.eldedex.corancomplet;

final class ProgressUpdateRunnable5
implements Runnable {
    final Audio63042 audio;

    ProgressUpdateRunnable5(Audio63042 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getPosition();
                // -1 still goes to the bar unchanged, but the label shows 0:00 instead of a
                // formatted time.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    // The activity's progressUpdater field is reposted, so the loop continues only
                    // while that field holds this runnable.
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
                }
            }
        }
    }
}
