/*
 * Handles results from the Audio47809_PlaylistManager service for Audio47809. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED adopt the manager's static current playlist and re-apply the repeat and
 * shuffle modes stored in preferences. They then hand the playlist to the service, redraw the list
 * and refresh the icons. LOADED also saves the playlist and updates the seek bar; EXPANDED hides
 * the refresh spinner. PLAYLIST_NOT_LOADED falls back to expandPlaylist. An ERROR with status
 * ERROR_EXPANDING hides the spinner. PLAYLIST_SAVED has no effect.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio47809$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio47809 activity;

    public Audio47809$PlaylistManagerReceiver(Audio47809 instance) {
		activity = instance;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean playlistReady;
		RepeatMode repeatMode;
		PlaylistMode playlistMode;
		Playlist newPlaylist;
		String errorStatus;
		PlaylistStatus playlistStatus;
		if ("fr.eldedex.corancomplet.Audio47809.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before activity.playlist is replaced. It is true when the service is bound
			// and holds either no playlist or the same playlist as the old one. It is false when
			// no service is bound or the service is playing some other list.
			if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
				playlistReady = false;
			} else {
				playlistReady = true;
			}
			// The modes come from the shared preferences, so the user's choices override whatever
			// the loaded playlist carries.
			repeatMode = this.activity.getRepeatMode();
			playlistMode = this.activity.getPlaylistMode();
			newPlaylist = Audio47809_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);
				// applyPlaylist runs before the list redraws. It moves the current index to the
				// track the service is playing and copies the player state.
				this.activity.applyPlaylist(this.activity.playlist);
				this.activity.refreshPlaylistView(this.activity.getListView());
				this.activity.refreshIcons();
				this.activity.savePlaylist();
				// The service gets the new list only if it was free or already on this playlist,
				// so playback of another list is left alone.
				if (playlistReady) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.syncPlaylist();
				}
				this.activity.updateSeekBar();
				// A track paused on this playlist restarts the ticker that the receivers stop in
				// every other state.
				if (this.activity.audioService != null && this.activity.isPlaylistPlaying() && this.activity.audioService.getState() == PlayerState.Paused) {
					this.activity.startTicker();
				}
			}
		} else if ("fr.eldedex.corancomplet.Audio47809.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			this.activity.expandPlaylist();
		} else if ("fr.eldedex.corancomplet.Audio47809.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
				playlistReady = false;
			} else {
				playlistReady = true;
			}
			repeatMode = this.activity.getRepeatMode();
			playlistMode = this.activity.getPlaylistMode();
			newPlaylist = Audio47809_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);
				this.activity.applyPlaylist(this.activity.playlist);
				this.activity.refreshPlaylistView(this.activity.getListView());
				this.activity.refreshIcons();
				if (playlistReady) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.syncPlaylist();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			this.activity.hideRefreshing();
		} else if ("fr.eldedex.corancomplet.Audio47809.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("fr.eldedex.corancomplet.Audio47809.PlaylistManager.broadcast.ERROR".equals(action)) {
			errorStatus = intent.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.STATUS");
			if (errorStatus != null) {
				// valueOf throws if the STATUS extra names no PlaylistStatus constant.
				playlistStatus = PlaylistStatus.valueOf(errorStatus);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						this.activity.hideRefreshing();
						break;
					default:
						break;
				}
			}
		}
	}
}
