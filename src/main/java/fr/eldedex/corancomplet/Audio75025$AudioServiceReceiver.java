/*
 * Turns the playback service's broadcasts into updates of the Audio75025 screen: play and pause
 * buttons, the blinking time ticker, seek bar, track title and list rows. Broadcasts are ignored
 * unless the service holds the activity's own playlist, so playback of another playlist never
 * changes this screen. The activity registers it in onStart and unregisters it in onStop, and it
 * works directly on the activity's package-visible fields and static helpers.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio75025$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and fields are updated; fixed at construction.
	 */
	final Audio75025 activity;

	public Audio75025$AudioServiceReceiver(Audio75025 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// isPlaylistPlaying only compares playlists, so this stays true while paused or stopped as
		// long as the service holds the same playlist as the activity.
		if (activity.isPlaylistPlaying()) {
			if ("fr.eldedex.corancomplet.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent.getStringExtra("fr.eldedex.corancomplet.extra.STATE");
				intent.getIntExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);

				// The STATE extra must be the name of a PlayerState constant; valueOf throws for a
				// missing or unknown name.
				PlayerState state = PlayerState.valueOf(stateText);
				switch(state) {
					case Preparing:
					{
						// A track is about to start: the title comes from the service, the pause
						// button shows, the time stops blinking and progress rewinds to 0:00 until
						// Playing arrives.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						Audio75025.showPlaying(activity, true);
						Audio75025.stopTicker(activity);
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						Audio75025.showTimeCurrent(activity, "0:00");
					}
					break;

					case Stopped:
					{
						// Stopped rewinds progress to 0:00 and brings back the play button.
						Audio75025.resetSeekBar(activity);
						Audio75025.showPlaying(activity, false);
						// The time stops blinking and shows again once playback stops.
						Audio75025.stopTicker(activity);
						// A title equal to the no-track text is left alone; any other text is
						// blanked.
						if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					}
					break;

					case Playing:
					{
						// refreshSeekBar rereads duration and position from the service and
						// schedules the once-a-second updater while playing.
						activity.refreshSeekBar();
						Audio75025.showPlaying(activity, true);
						Audio75025.stopTicker(activity);
					}
					break;

					case Paused:
					{
						Audio75025.showPlaying(activity, false);
						// Paused brings back the play button and starts the ticker, so the time
						// blinks until another state stops it.
						Audio75025.startTicker(activity);
					}
					break;

					default:
					break;
				}
				
				// Rows are redrawn after every state change so the list reflects the new state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED".equals(action)) {
				// When the player is playing, it doesn't necessarily
				// broadcast position changed, however when it is paused
				// and someone seeks it will broadcast the new position.
				if (activity.seekBar != null) {
					// A missing extra gives 0; the same value moves the bar and the time label.
					int seekPosition = intent.getIntExtra("fr.eldedex.corancomplet.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					Audio75025.showTimeCurrent(activity, Audio75025.formatTime(seekPosition));
				}
			}
			else if ("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("fr.eldedex.corancomplet.extra.NOW_PLAYING_TEXT");

				// Empty or missing text falls back to the no-track string.
				if ((text == null) || (text.length() == 0)) {
					text = activity.getString(R.string.no_track);
				} else {
					if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped)
							&& (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						// keep the status message shown while stopped instead of the now playing text
						text = "";
					}
				}
				activity.setTrackTitle(text);
			}
			else if (!"fr.eldedex.corancomplet.broadcast.TRACK_CHANGED".equals(action)
					&& "fr.eldedex.corancomplet.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("fr.eldedex.corancomplet.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
