/*
 * Turns playback broadcasts from the audio service into updates of the owning Audio47907 screen.
 * State changes switch the play and pause buttons, the ticker and the seek bar; position changes
 * move the seek bar and time text; text and error broadcasts set the track title. Every broadcast
 * is dropped unless the service holds this activity's playlist, so playback started from another
 * screen leaves this one untouched. onStart registers the receiver and onStop unregisters it, and
 * it writes straight into the activity's package-private fields.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio47907$AudioServiceReceiver extends BroadcastReceiver {
	final Audio47907 activity;

    public Audio47907$AudioServiceReceiver(Audio47907 instance) {
		activity = instance;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (this.activity.isPlaylistPlaying()) {
			if ("fr.eldedex.corancomplet.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("fr.eldedex.corancomplet.extra.STATE");
				intent.getIntExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the exact name of a PlayerState constant; Enum.valueOf
				// throws on null or unknown text, and the exception leaves onReceive.
				PlayerState playerState = PlayerState.valueOf(state);
				switch (playerState) {
					// A new track is loading, so the pause button shows, the ticker stops and the
					// position restarts at zero.
					case Preparing:
						if (this.activity.audioService != null) {
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						}
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopTicker();
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setCurrentTime("0:00");
						break;
					case Stopped:
						this.activity.resetSeekBarAndTime();
						this.activity.updatePlayPauseButtons(false);
						this.activity.stopTicker();
						// The title is cleared only when it holds something other than the
						// no-track text, so that placeholder stays on screen after a stop.
						if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							this.activity.setTrackTitle("");
							break;
						}
						break;
					case Playing:
						this.activity.updateSeekBar();
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopTicker();
						break;
					case Paused:
						this.activity.updatePlayPauseButtons(false);
						// Paused is the one state that starts the ticker; each other handled state
						// stops it.
						this.activity.startTicker();
						break;
					default:
						break;
				}
				// Each state change redraws the list so its rows are rebuilt against the new
				// player state.
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.activity.seekBar != null) {
					int position = intent.getIntExtra("fr.eldedex.corancomplet.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
					this.activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("fr.eldedex.corancomplet.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the no-track string; non-empty text is
				// blanked when the service is stopped and the title shows a real track, matching
				// the Stopped case above.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = this.activity.getString(R.string.no_track);
				} else if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				this.activity.setTrackTitle(nowPlayingText);
			} else if (!"fr.eldedex.corancomplet.broadcast.TRACK_CHANGED".equals(action)
					&& "fr.eldedex.corancomplet.broadcast.ERROR".equals(action)) {
				String errorMsg = intent.getStringExtra("fr.eldedex.corancomplet.extra.ERROR_MESSAGE");
				if (errorMsg != null) {
					this.activity.setTrackTitle(errorMsg);
				}
			}
		}
	}
}
