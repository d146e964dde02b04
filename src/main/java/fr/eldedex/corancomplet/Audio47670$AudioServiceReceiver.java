/*
 * Turns player broadcasts into updates on the Audio47670 screen. State changes drive the play and
 * pause buttons, the seek bar, the elapsed-time label, the ticker and the title. Position changes
 * move the seek bar, and now-playing text or error messages replace the track title. Every
 * broadcast is ignored unless isPlayingThisPlaylist reports that the bound AudioService holds the
 * activity's own playlist. After any state change the list adapter is notified, so the rows redraw
 * against the new state.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Event handler for player messages.
 */
public class Audio47670$AudioServiceReceiver extends BroadcastReceiver {
	final Audio47670 activity;

	public Audio47670$AudioServiceReceiver(Audio47670 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Broadcasts about another playlist are dropped, so this screen never shows the state of a
		// list it isn't displaying.
		if (activity.isPlayingThisPlaylist()) {
			if ("fr.eldedex.corancomplet.broadcast.STATE_CHANGED".equals(action)) {
				String playerStateStr = intent.getStringExtra("fr.eldedex.corancomplet.extra.STATE");
				int playerTypeInt = intent.getIntExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for a name that is not a
				// PlayerState and NullPointerException if the STATE extra is missing.
				PlayerState playerState = PlayerState.valueOf(playerStateStr);
				switch (playerState) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// Preparing counts as playing for the buttons, so pause is offered while the
					// track is still loading.
					activity.updatePlayPauseButtons(true);
					// The ticker is started only in the Paused case; here it is stopped and the
					// time label is set visible again. The seek bar and label are then reset to
					// the start of the new track.
					if (activity.ticker != null && activity.timeCurrentView != null) {
						activity.ticker.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					} 
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					// refreshSeekBar re-reads duration and position from the service and, while
					// playing, schedules the progress updates.
					activity.refreshSeekBar();
					activity.updatePlayPauseButtons(true);

					if (activity.ticker != null && activity.timeCurrentView != null) {
						activity.ticker.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.ticker != null) {
						activity.ticker.start();
					}
					break;
				case Stopped:
					// onStop clears the seekBar field, so it may have to be looked up again before
					// it is reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.ticker != null && activity.timeCurrentView != null) {
						activity.ticker.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// A stop clears the title unless it already shows the no-track placeholder, so
					// that placeholder survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// Runs for every state, including the default case, so list rows always reflect
				// the latest broadcast.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position is in the same unit as the seek bar maximum, which
					// refreshSeekBar takes from getDuration; a missing extra moves the bar to 0.
					int pos = intent.getIntExtra("fr.eldedex.corancomplet.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(TimeFormatter.format(pos));
				}
			} else if ("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("fr.eldedex.corancomplet.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track placeholder instead of a blank title.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && 
						(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))) {
					// A stopped player whose title shows real text gets an empty title instead of
					// the new text, matching what the Stopped case does.
					nowPlaying = "";
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("fr.eldedex.corancomplet.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("fr.eldedex.corancomplet.broadcast.ERROR".equals(action)) {
				// The error text replaces the title only when present; an error without a message
				// leaves the title as it was.
				String errorMessage = intent.getStringExtra("fr.eldedex.corancomplet.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
