/*
 * Turns playback broadcasts from the audio service into updates of the owning audio screen's
 * controls. Every broadcast, errors included, is dropped unless isPlayingCurrentPlaylist() holds,
 * so a service busy with another playlist never touches this screen. State changes drive the
 * play/pause buttons, the blink ticker, the seek bar and the time labels, and then redraw the list
 * adapter. Position, now-playing text and error broadcasts write straight to the seek bar, time
 * label or title. The activity registers this receiver in onStart and unregisters it in onStop,
 * and the receiver reads and writes that activity's package-visible fields.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio62989$AudioServiceReceiver
        extends BroadcastReceiver {
    /**
     * Screen whose fields and methods every branch reads and writes; set once by the constructor.
     */
    final Audio62989 activity;

    public Audio62989$AudioServiceReceiver(
            Audio62989 audio62989) {
        activity = audio62989;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The gate is checked before the action, so broadcasts about a playlist other than the one
        // shown change nothing here.
        if (activity.isPlayingCurrentPlaylist()) {
            if ("fr.eldedex.corancomplet.broadcast.STATE_CHANGED".equals(action)) {
                String stateChangeString = intent
                        .getStringExtra("fr.eldedex.corancomplet.extra.STATE");

                final int notSet = 0;
                int playerType = intent.getIntExtra(
                        "fr.eldedex.corancomplet.extra.PLAYER_TYPE", notSet);

                // Enum.valueOf throws IllegalArgumentException on an unknown name and
                // NullPointerException when the STATE extra is missing, so each STATE_CHANGED
                // broadcast must carry a valid PlayerState name.
                PlayerState playbackState = PlayerState
                        .valueOf(stateChangeString);
                switch (playbackState) {
                    // Paused: show the play button and start the ticker, whose runnable drives the
                    // blinking indicator for as long as playback stays paused.
                    case Paused:
                        activity.updatePlayPauseButtons(false);

                        if (activity.ticker != null) {
                            activity.ticker.start();
                        }

                        // Break out to refresh list view
                        break;

                    // Playing: refresh the seek bar's range and position first, then show the
                    // pause button, stop the ticker and force the current-time label visible
                    // again.
                    case Playing:
                        activity.updateSeekBar();

                        activity.updatePlayPauseButtons(true);

                        if (activity.ticker != null && activity.currentTimeView != null) {

                            activity.ticker.stop();


                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // Break out to refresh list view
                        break;

                    // Preparing: show the service's now-playing text for the new track, show the
                    // pause button, stop the ticker, and reset the seek bar and time to zero while
                    // the track loads.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity
                                    .setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayPauseButtons(true);

                        if (activity.ticker != null && activity.currentTimeView != null) {

                            activity.ticker.stop();


                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTime("0:00");

                        // Break out to refresh list view
                        break;

                    // Stopped: onStop clears the seekBar field, so it is looked up again here
                    // before being reset to zero.
                    case Stopped:
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity
                                    .findViewById(R.id.seekbar);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTime("0:00");

                        activity.updatePlayPauseButtons(false);

                        if (activity.ticker != null && activity.currentTimeView != null) {

                            activity.ticker.stop();


                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // Clears the title unless it already reads as the no-track string, so a
                        // stale track name goes away while the no-track message stays.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity
                                .getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }

                        break;

                    default:
                        break;
                }

                // Refresh list view
                BaseAdapter adapter = (BaseAdapter) activity
                        .getListAdapter();
                // Every state change ends here, so the rows are redrawn against the new player
                // state.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED".equals(action)) {
                // The position is in the same units as getDuration, which updateSeekBar used as
                // the bar's max; a missing extra moves the bar to 0 and shows 0:00.
                if (activity.seekBar != null) {
                    final int notSet = 0;
                    int position = intent.getIntExtra(
                            "fr.eldedex.corancomplet.extra.SEEK_POSITION", notSet);

                    activity.seekBar.setProgress(position);
                    String formattedTime = TimeFormatter.format(position);
                    activity.setCurrentTime(formattedTime);
                }
            } else if ("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                Audio62989 activity = this.activity;
                String nowPlayingText = intent
                        .getStringExtra("fr.eldedex.corancomplet.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no-track string. With the service stopped,
                // real text is blanked unless the title already shows no-track, matching the
                // Stopped branch above.
                if (nowPlayingText == null
                        || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlayerState.Stopped) {
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity
                            .getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }

                activity.setTrackTitle(nowPlayingText);
            } else if ("fr.eldedex.corancomplet.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("fr.eldedex.corancomplet.broadcast.ERROR".equals(action)) {
                // A missing error message leaves the current title as it is.
                String errorMessage = intent.getStringExtra("fr.eldedex.corancomplet.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }


}
