/*
 * Updates the seek bar and current time text from the service position, then runs again 1000 ms
 * later only while the service is playing, so the loop ends on its own when playback stops.
 */
package fr.eldedex.corancomplet;

final class ProgressUpdater3 implements Runnable {

    ProgressUpdater3(Audio70524 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the text shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                }
            }
        }
    }

    private final Audio70524 activity;

}
