/*
 * Turns audio service broadcasts into updates of the owning activity's player controls, but only
 * while the activity's playlist is the one the service is playing; otherwise every broadcast is
 * dropped. State changes switch the play/pause buttons, the seek bar, the time text and the
 * flashing of the current time, then redraw the list rows. Position broadcasts move the seek bar,
 * text broadcasts set the title, and error broadcasts show their message as the title.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Broadcast receiver that receives notifications from the audio service.
 */
public class Audio70524$AudioServiceReceiver extends BroadcastReceiver {
	final Audio70524 activity;

	public Audio70524$AudioServiceReceiver(Audio70524 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			if ("fr.eldedex.corancomplet.broadcast.STATE_CHANGED".equals(action)) {
				String playerStateStr = intent.getStringExtra("fr.eldedex.corancomplet.extra.STATE");
				intent.getIntExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);
				// If the state extra is absent or names no constant, valueOf throws and the
				// broadcast is not handled.
				PlayerState currentPlaybackState = PlayerState.valueOf(playerStateStr);
				if (currentPlaybackState == PlayerState.Preparing) {
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTimeFlash();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}	
					// Preparing a track rewinds the bar and time text, so they start from zero for
					// the new track.
					activity.setCurrentTimeText("0:00");
				} else if (currentPlaybackState == PlayerState.Stopped) {
					// Reset the current track position
					activity.resetSeekBar();
					// Update the Play/Pause buttons
					activity.updatePlayPauseButtons(false);
					activity.stopTimeFlash();
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						// The title is cleared only when it doesn't already show the no-track
						// placeholder, so that placeholder stays visible.
						activity.setTrackTitle("");
					}
				} else if (currentPlaybackState == PlayerState.Playing) {
					activity.updateSeekBar();
					// Set the correct Play/Pause button
					activity.updatePlayPauseButtons(true);
					activity.stopTimeFlash();
				} else if (currentPlaybackState == PlayerState.Paused) {
					// Set the correct Play/Pause button
					activity.updatePlayPauseButtons(false);
					// Only Paused starts the flashing; every other state stops it and shows the
					// time view.
					activity.startTimeFlash();
				}
				// Update the list adapter to reflect playback state change
				BaseAdapter audioAdapter = (BaseAdapter) activity.getListAdapter();
				if (audioAdapter != null) {
					audioAdapter.notifyDataSetChanged();
				}
			} else if ("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED".equals(action)) {
				// Set the current position in the seek bar
				if (activity.seekBar != null) {
					// A missing extra gives 0, which rewinds the bar and shows 0:00.
					int seekPos = intent.getIntExtra("fr.eldedex.corancomplet.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPos);
					activity.setCurrentTimeText(TimeFormatter.format(seekPos));
				}
			} else if ("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("fr.eldedex.corancomplet.extra.NOW_PLAYING_TEXT");

				// Missing or empty text falls back to the no-track string. Non-empty text is
				// blanked while the service is stopped, unless the title already shows that
				// string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					// Clear the title while playback is stopped
					nowPlayingText = "";
				}

				activity.setTrackTitle(nowPlayingText);
			} else if ("fr.eldedex.corancomplet.broadcast.TRACK_CHANGED".equals(action)) {

			}
			else if ("fr.eldedex.corancomplet.broadcast.ERROR".equals(action)) {
				// Check if an error message is available
				String errorMessageStr = intent.getStringExtra("fr.eldedex.corancomplet.extra.ERROR_MESSAGE");
				// An error without a message leaves the current title unchanged.
				if (errorMessageStr != null) {
					activity.setTrackTitle(errorMessageStr);
				}
			}

		}
	}
}
