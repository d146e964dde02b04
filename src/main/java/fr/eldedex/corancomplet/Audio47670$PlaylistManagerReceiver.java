/*
 * Reacts to the playlist manager service's broadcasts for the Audio47670 activity. A loaded or
 * expanded playlist is read from Audio47670_PlaylistManager's shared current playlist and given
 * the repeat and shuffle modes stored in preferences. applyPlaylist then merges the player's
 * position into it, the list shows it, and the AudioService receives it if the service was already
 * on this playlist. A not-loaded result starts an expansion, and both a finished expansion and an
 * expansion error hide the action bar progress indicator.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Event handler for playlist expansion, loading and saving events.
 */
public class Audio47670$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio47670 activity;

	public Audio47670$PlaylistManagerReceiver(Audio47670 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("fr.eldedex.corancomplet.Audio47670.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares against the old list;
			// a service that has no playlist yet also counts as playing this one.
			boolean isPlayingThis = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// The stored modes are read first so the user's current settings override those of the
			// loaded playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist p = Audio47670_PlaylistManager.getCurrentPlaylist();

			if (p != null)
			{
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// applyPlaylist carries the service's current index and player state into the new
				// list and hands it to the service; it needs the modes already set.
				Audio47670.applyPlaylist(activity, activity.playlist);
				
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Only the load path saves here; the expand path relies on the
				// SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
				activity.savePlaylist();

				// isPlayingThis can only be true with a non-null service, so audioService is safe
				// to call here.
				if (isPlayingThis) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				
				activity.refreshSeekBar();

				// A player that was paused before the reload gets its ticker restarted, because
				// refreshSeekBar does not start it.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					PlayerState state = activity.audioService.getState();
					if (state == PlayerState.Paused) {
						if (activity.ticker != null) {
							activity.ticker.start();
						}
					}
				}
			}
		} else if ("fr.eldedex.corancomplet.Audio47670.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When nothing could be loaded, the playlist is rebuilt by expansion instead.
			activity.expandPlaylist();
		} else if ("fr.eldedex.corancomplet.Audio47670.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlayingThis = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist p = Audio47670_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Audio47670.applyPlaylist(activity, activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (isPlayingThis) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			// Runs even when no current playlist is available, so the progress indicator never
			// stays up after an expansion broadcast.
			activity.hideProgressAction();
		} else if ("fr.eldedex.corancomplet.Audio47670.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("fr.eldedex.corancomplet.Audio47670.PlaylistManager.broadcast.ERROR".equals(action)) {
			String ps = intent.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.STATUS");
			if (ps != null) {
				// A missing status extra is skipped by the null check, but an unknown name makes
				// valueOf throw IllegalArgumentException.
				PlaylistStatus status = PlaylistStatus.valueOf(ps);
				switch (status) {
				// Only expansion errors clear the progress indicator; other statuses leave the
				// screen unchanged.
				case ERROR_EXPANDING:
					activity.hideProgressAction();
					break;
				default:
					break;
				}
			}
		}
	}
}
