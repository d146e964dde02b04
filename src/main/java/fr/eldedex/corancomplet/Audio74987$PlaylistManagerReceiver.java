/*
 * Applies the results of the playlist manager service to the player activity. On a loaded or
 * expanded result, the manager's shared current playlist replaces the activity's playlist and
 * keeps the repeat and shuffle modes from preferences. The service's current track is then carried
 * over, the list and indicators are redrawn, and the service receives the new copy when it has no
 * playlist or holds the same one. A not-loaded result falls back to expanding from resources, and
 * an expansion error hides the refresh spinner.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74987$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio74987 activity;

	public Audio74987$PlaylistManagerReceiver(Audio74987 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Set to false when there is no service, or when pushing the new playlist would replace a
		// different playlist the service is playing.
		boolean shouldSync = true;
		String action = intent.getAction();

		if ("fr.eldedex.corancomplet.Audio74987.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// True when there is no service to sync, or when the service holds a non-null playlist
			// that differs from the activity's current (old) one. A service with no playlist is
			// still synced.
			if ((activity.audioService == null) || (activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				// the current playlist in the service is not the client
				// playlist, so we don't want to start playing from it
				shouldSync = false;
			}

			// Modes are read before the playlist is replaced and come first from shared
			// preferences. The user's stored choices therefore override those saved with the
			// playlist file.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			// A null result leaves the activity's playlist and views untouched.
			Playlist freshPlaylist = Audio74987_PlaylistManager.getCurrentPlaylist();
			if (freshPlaylist != null) {
				activity.playlist = freshPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// applyPlaylist must run before the list refresh so the current index already
				// follows the service's playing track when the rows are drawn.
				Audio74987.applyPlaylist(activity, activity.playlist);
				Audio74987.refreshListAdapter(activity, activity.getListView());
				Audio74987.refreshIndicators(activity);
				// Writes the merged playlist back through the manager's SAVE action, using the
				// same file name that loadPlaylist reads.
				activity.savePlaylist();

				if (shouldSync) {
					// shouldSync can only be true with a non-null audioService, so no separate
					// null check is needed here.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				
				// need to update seekbar/meta-data.
				activity.refreshSeekBar();
				
				// The ticker is restarted here for a paused session, because the Paused state
				// broadcast that normally starts it may have come before the playlist was ready.
				if ((activity.audioService != null)
						&& activity.isPlaylistPlaying()
						&& (activity.audioService.getState() == PlayerState.Paused)) {
					Audio74987.startTicker(activity);
				}
			}
		}
		else if ("fr.eldedex.corancomplet.Audio74987.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved playlist exists, so expandPlaylist sends an EXPAND request and shows
			// the spinner that the EXPANDED and ERROR branches hide.
			activity.expandPlaylist();
		}
		else if ("fr.eldedex.corancomplet.Audio74987.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same sync test as for a loaded playlist: skip syncing when there is no service or it
			// plays a different playlist.
			if ((activity.audioService == null) || (activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				// the current playlist in the service is not the client
				// playlist, so we don't want to start playing from it
				shouldSync = false;
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist freshPlaylist = Audio74987_PlaylistManager.getCurrentPlaylist();
			if (freshPlaylist != null) {
				activity.playlist = freshPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Audio74987.applyPlaylist(activity, activity.playlist);
				Audio74987.refreshListAdapter(activity, activity.getListView());
				Audio74987.refreshIndicators(activity);
				
				// The playlist is not saved here, because the EXPAND request from expandPlaylist
				// asks the manager to save after expanding.
				if (shouldSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		}
		else if (!"fr.eldedex.corancomplet.Audio74987.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "fr.eldedex.corancomplet.Audio74987.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws for a status name that is not a PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch(status) {
					// Only an expansion failure needs a response: it clears the refresh spinner
					// that expandPlaylist showed.
					case ERROR_EXPANDING:
					{
						activity.hideRefreshProgress();
					}
					break;

					default:
					break;
				}
			}
		}
	}
	
}
