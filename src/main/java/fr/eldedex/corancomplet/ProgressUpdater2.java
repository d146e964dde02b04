/*
 * Updates the seek bar and current time text from the service position, then runs again after 1000
 * ms while the service is playing, so the loop ends on its own once playback stops or pauses.
 */
package fr.eldedex.corancomplet;

final class ProgressUpdater2 implements Runnable {

    ProgressUpdater2(Audio63242 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
            	int pos = activity.audioService.getPosition();
            	// A position of -1 is still passed to the seek bar, but the text shows 0:00
            	// instead of a formatted time.
            	if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                }
            }
        }
    }

    private final Audio63242 activity;

}
