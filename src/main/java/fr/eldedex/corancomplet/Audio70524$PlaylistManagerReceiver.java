package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that receives notifications from the playlist manager.
 */
public class Audio70524$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio70524 activity;

	public Audio70524$PlaylistManagerReceiver(Audio70524 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("fr.eldedex.corancomplet.Audio70524.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The playlist is current if the service has no playlist or plays
			// the same playlist
			boolean playlistIsCurrent = false;
			// Evaluated before the playlist field is replaced, so it compares the service against
			// the previous playlist.
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
					playlistIsCurrent = true;
				}
			}
			// Take the user settings for playlist mode and repeat mode
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist currentPlaylist = Audio70524_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				// The loaded playlist replaces the local one, and the saved user modes override
				// the modes stored in the file.
				activity.playlist = currentPlaylist;
				// Restore playlist mode and repeat mode before starting play
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// Synchronize playlist with the service playlist if needed
				activity.synchronizeServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// Update the indicators since the restored playlist will
				// have different settings
				activity.updateModeIndicators();
				// Save the loaded playlist to disk
				activity.savePlaylist();
				if (playlistIsCurrent) {
					// Only reached when the service was bound at the check above, so audioService
					// is non-null here unless it was cleared in between.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				// Synchronize the play/pause buttons with the playback state
				activity.updateSeekBar();
				// A paused service gets the progress helper started, matching the Paused broadcast
				// handling.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startTimeFlash();
				}
			}
		} else if ("fr.eldedex.corancomplet.Audio70524.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Playlist could not be loaded. Try to expand and save it again
			activity.expandPlaylist();
		} else if ("fr.eldedex.corancomplet.Audio70524.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The playlist is current if the service has no playlist or plays
			// the same playlist
			boolean playlistIsCurrent = false;
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
					playlistIsCurrent = true;
				}
			}
			// Take the user settings for playlist mode and repeat mode
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist currentPlaylist = Audio70524_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				// Restore playlist mode and repeat mode before starting play
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.synchronizeServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// Update the indicators since the restored playlist will
				// have different settings
				activity.updateModeIndicators();
				if (playlistIsCurrent) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			// The spinner is hidden even if no playlist was available.
			activity.hideRefreshProgress();
		} else if ("fr.eldedex.corancomplet.Audio70524.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("fr.eldedex.corancomplet.Audio70524.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Check if a status is available
			String errorMessageStr = intent
					.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.STATUS");
			if (errorMessageStr != null) {
				// An unknown status name makes valueOf throw; only ERROR_EXPANDING changes the UI.
				PlaylistStatus playlistManagerstatus = PlaylistStatus.valueOf(errorMessageStr);
				switch (playlistManagerstatus) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
