/*
 * Turns broadcasts from the audio service into updates of the Audio63072 screen. State changes
 * switch the play and pause buttons, the seek bar, the blinking time and the track title; position
 * broadcasts move the seek bar; text broadcasts set the title; error broadcasts show their
 * message. It reads and writes the activity's package-visible fields and calls its helpers
 * directly. A broadcast is dropped unless the activity's service is on the activity's own
 * playlist.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio63072$AudioServiceReceiver extends BroadcastReceiver {
    
	final Audio63072 audio;

	public Audio63072$AudioServiceReceiver(Audio63072 audio) {
		this.audio = audio;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingThisPlaylist only compares playlists, so a broadcast is dropped before its
        // action is checked whenever the service holds some other playlist. This keeps another
        // screen's playback from touching these controls.
        if (!audio.isPlayingThisPlaylist()) {
            return;
        }

        if ("fr.eldedex.corancomplet.broadcast.STATE_CHANGED".equals(action)) {
            String stateText = intent.getStringExtra("fr.eldedex.corancomplet.extra.STATE");
            intent.getIntExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);

            // The state extra must be the exact name of a PlayerState constant; a missing or
            // unknown value makes valueOf throw.
            PlayerState state = PlayerState.valueOf(stateText);
            
            switch (state) {
                // Preparing shows the pause button and zeroes the seek bar and the time text
                // before the first position broadcast arrives.
                case Preparing:
                    if (audio.audioService != null) {
                        audio.setTrackTitle(audio.audioService.getNowPlayingText());
                    }

                    audio.updatePlayPauseButtons(true);

                    audio.resetTimeBlink();

                    if (audio.seekBar != null) {
                        audio.seekBar.setProgress(0);
                    }
                    
                    audio.setCurrentTimeText("0:00");
                    
                    break;
                case Stopped:
                    audio.resetSeekBar();

                    audio.updatePlayPauseButtons(false);

                    audio.resetTimeBlink();
                    
                    // The title is blanked only when it doesn't already show the no-track text, so
                    // that placeholder survives a stop.
                    if ((audio.statusText != null) && !audio.statusText.equals(audio.getString(R.string.no_track))) {
	                    audio.setTrackTitle("");
	                }
                    
                    break;
                case Playing:
                    audio.updateSeekBar();
                    audio.updatePlayPauseButtons(true);

                    audio.resetTimeBlink();
                    
                    break;
                case Paused:
                    audio.updatePlayPauseButtons(false);

                    // Paused is the only state that starts the time blink; Preparing, Stopped and
                    // Playing each stop it through resetTimeBlink.
                    audio.startTimeBlink();
                    
                    break;
                default:
                    break;
            }
            
            // Rows are redrawn after every state change so anything they take from the player
            // state is refreshed.
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED".equals(action)) {
        	if (audio.seekBar != null) {
        		// The position is in the same unit as the seek bar's maximum, which updateSeekBar
        		// sets from the service's duration.
        		int position = intent.getIntExtra("fr.eldedex.corancomplet.extra.SEEK_POSITION", 0);
        		audio.seekBar.setProgress(position);
        		audio.setCurrentTimeText(TimeFormatter.format(position));
        	}
        }
        else if ("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = 
                intent.getStringExtra(
                    "fr.eldedex.corancomplet.extra.NOW_PLAYING_TEXT");
            
            // A missing or empty text shows the no-track placeholder. A non-empty text is still
            // blanked when the service is stopped and the title shows something other than that
            // placeholder, matching the Stopped case above.
            if (text == null || text.length() == 0) {
                text = audio.getString(R.string.no_track);
            } else {
                if ( (audio.audioService != null)
                  && (audio.audioService.getState() == PlayerState.Stopped) ) {
                    if ( (audio.statusText != null) 
                      && !audio.statusText.equals(audio.getString(R.string.no_track)) ) {
                        text = "";
                    }
                }
            }
            
            audio.setTrackTitle(text);
        }
        else if ("fr.eldedex.corancomplet.broadcast.TRACK_CHANGED".equals(action)) {
        }
        else if ("fr.eldedex.corancomplet.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("fr.eldedex.corancomplet.extra.ERROR_MESSAGE");
            if (message != null) {
                audio.setTrackTitle(message);
            }
        }
    }
	
}
