/*
 * Turns playback-service broadcasts into updates of the audio activity's controls. Nothing happens
 * unless the activity's playlist is the one the service holds. State changes set the play and
 * pause buttons, the seek bar, the time label and the ticker, then refresh the list. Position,
 * now-playing text and error broadcasts update the seek bar, the time label or the title.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio74424$AudioServiceReceiver extends BroadcastReceiver {
	final Audio74424 activity;

	public Audio74424$AudioServiceReceiver(Audio74424 audio74424) {
		super();
		activity = audio74424;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist is false while the service is unbound or holds another playlist, so
		// broadcasts meant for another playlist leave this screen alone.
		if (activity.isPlayingPlaylist()) {
			if ("fr.eldedex.corancomplet.broadcast.STATE_CHANGED"
					.equals(action)) {
				String state = intent.getStringExtra(
						"fr.eldedex.corancomplet.extra.STATE");
				intent.getIntExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE",
						0);
				// Enum.valueOf throws if the STATE extra is missing or is not a PlayerState name.
				switch (PlayerState.valueOf(state)) {
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					Audio74424.updatePlayButtons(activity, true);
					Audio74424.stopTicker(activity);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					Audio74424.showCurrentTime(activity, "0:00");
					break;

				case Stopped:
					Audio74424.resetSeekBar(activity);
					Audio74424.updatePlayButtons(activity, false);
					Audio74424.stopTicker(activity);
					// On stop the title is cleared unless it already shows the no-track text.
					if (activity.statusText != null
							&& !activity.statusText
									.equals(activity
											.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;

				case Playing:
					Audio74424.isPlayingUpdateEnabled();
					activity.refreshSeekBar();
					Audio74424.updatePlayButtons(activity, true);
					Audio74424.stopTicker(activity);
					break;

				// Paused is the only state that starts the ticker. The other handled states call
				// stopTicker, which also makes the current-time label visible again.
				case Paused:
					Audio74424.updatePlayButtons(activity, false);
					Audio74424.startTicker(activity);
					break;

				default:
					break;
				}

				// The list is refreshed so each row reflects the new player state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// Without a seek bar view the new position is dropped and the time label is not
				// updated.
				if (activity.seekBar != null) {
					int i = intent
							.getIntExtra(
									"fr.eldedex.corancomplet.extra.SEEK_POSITION",
									0);
					activity.seekBar.setProgress(i);
					Audio74424.showCurrentTime(activity, Audio74424.formatTime(i));
				} else {
					Audio74424.isPositionUpdateEnabled();
				}
			} else if ("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				Audio74424.isNowPlayingUpdateEnabled();
				String text = intent
						.getStringExtra("fr.eldedex.corancomplet.extra.NOW_PLAYING_TEXT");
				// A non-empty text is blanked when the service is stopped and the title is not the
				// no-track string, which matches the Stopped case above. A null or empty text
				// shows the no-track string instead.
				if (text != null && text.length() != 0) {
					if (activity.audioService != null
							&& activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track)))
						text = "";
				} else {
					text = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(text);
			} else if (!"fr.eldedex.corancomplet.broadcast.TRACK_CHANGED"
					.equals(action)
					&& "fr.eldedex.corancomplet.broadcast.ERROR"
							.equals(action)) {
				// This is reached only for ERROR, and only a non-null message replaces the title.
				// TRACK_CHANGED and other actions change nothing.
				String message = intent
						.getStringExtra("fr.eldedex.corancomplet.extra.ERROR_MESSAGE");
				if (message != null)
					activity.setTrackTitle(message);
			}
		}
	}
}
