package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service Connection Implementation
 */
final class PlayerServiceConnection implements ServiceConnection {

	final Audio47585 owner;
	
	PlayerServiceConnection(Audio47585 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder boundService) {

		// The binder is assumed to be a ServiceBinder; any other binder type throws
		// ClassCastException here.
		this.owner.audioService = (AudioService) ((ServiceBinder) boundService).getService();

		// The bound flag is set before updateSeekBar so that call already sees a
		// connected service.
		this.owner.serviceConnected = true;
		
		this.owner.updateSeekBar();
		
		if (this.owner.audioService.getState() == PlayerState.Paused)
			this.owner.startTimeBlink();

		if ((this.owner.playlist != null) && (this.owner.audioService != null)) {
			// Get the service's playlist
			Playlist servicePlaylist = this.owner.audioService.getPlaylist();
			// An empty or null service playlist means the service has nothing loaded, so this
			// screen's playlist is pushed to it instead.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// If the service holds this playlist, share the service's instance
				if (this.owner.playlist.isSamePlaylist(servicePlaylist)) {
					// Adopt the service playlist
					this.owner.playlist = servicePlaylist;
					// After adopting, the service is refreshed and the list adapter is repointed
					// so the UI shows the service's items.
					this.owner.audioService.syncPlaylist();
					this.owner.audioService.setLoggingEnabled(Audio47585.logEnabled);
					PlaylistAdapter playlistInfo = (PlaylistAdapter) this.owner.getListAdapter();
					if (playlistInfo != null) {
						// Replace playlist info
						playlistInfo.setPlaylist(servicePlaylist);
					}
				}
			}
			else {
				// Set playlist to service
				this.owner.audioService.setPlaylist(this.owner.playlist);
				this.owner.audioService.syncPlaylist();
				this.owner.audioService.setLoggingEnabled(Audio47585.logEnabled);
			}
			
			// A first track deferred until the service connected is played now
			if (this.owner.reloadPending) {
				this.owner.playTrack(0);
				this.owner.reloadPending = false;
			}
		}

		// This runs whether or not a playlist exists, so it happens on every connect.
		this.owner.updateModeIcons();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its old reference after a disconnect.
		this.owner.serviceConnected = false;
	}
}
