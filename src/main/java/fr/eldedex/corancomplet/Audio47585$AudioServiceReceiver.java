/*
 * Updates an Audio47585 screen's playback controls from the audio service's broadcasts, but only
 * while the service plays this screen's playlist; otherwise each broadcast is dropped. State
 * changes drive the play/pause buttons, seek bar, elapsed-time blink and list adapter; position
 * and now-playing text broadcasts update the seek bar, time and title, and an ERROR broadcast
 * shows its message as the title.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio47585$AudioServiceReceiver
    extends BroadcastReceiver
{

    final Audio47585 activity;
    
    public Audio47585$AudioServiceReceiver(Audio47585 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlayingThisPlaylist()) {
            if ("fr.eldedex.corancomplet.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("fr.eldedex.corancomplet.extra.STATE");
                intent.getIntExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);
                // valueOf throws on a null or unknown state name, so a STATE_CHANGED broadcast
                // must carry a valid STATE extra.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    // Preparing shows the new title, resets progress to 0:00 and shows the playing
                    // buttons before the track starts.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        // Playing hands the seek bar to updateSeekBar and stops the paused blink.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused makes the elapsed time blink until a later state stops it.
                        activity.startTimeBlink();
                        break;
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlink();
                        // On stop the title is blanked unless it already shows the no-track text,
                        // which then stays.
                        if (activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                }
                // Every state broadcast, whatever the state, redraws the list so it follows the
                // new state.
                final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position defaults to 0 when the extra is missing.
                    int seekPosition = intent.getIntExtra("fr.eldedex.corancomplet.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                CharSequence text = intent.getStringExtra("fr.eldedex.corancomplet.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no-track string; other text is blanked while the player is
                // stopped unless the title already shows no-track, as in the Stopped case.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null &&
                        activity.audioService.getState() == PlayerState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                // The cast holds because every value assigned to text is a String.
                activity.setTrackTitle((String) text);
            } else if (!"fr.eldedex.corancomplet.broadcast.TRACK_CHANGED".equals(action)
                    && "fr.eldedex.corancomplet.broadcast.ERROR".equals(action)) {
                // Only an ERROR broadcast reaches this branch; TRACK_CHANGED and other actions are
                // ignored, and a missing message leaves the title unchanged.
                String errorText = intent.getStringExtra("fr.eldedex.corancomplet.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    activity.setTrackTitle(errorText);
                }
            }
        }
    }

}
