/*
 * Refreshes the Audio63145 seek bar and current-time text from the service position. It reposts
 * audio.progressRunnable one second later only while the service is playing, so updates stop once
 * playback stops.
 */
package fr.eldedex.corancomplet;

final class ProgressUpdateRunnable4 implements Runnable {

    ProgressUpdateRunnable4(Audio63145 audio63145){
        audio = audio63145;
    }

    @Override
    public final void run(){
        if(audio.audioService != null)
            if(audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the text shows 0:00
                // instead of a formatted value.
                if(position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText("0:00");
                }
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
            }
    }
    private final Audio63145 audio;
}
