package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service Connection Implementation
 */
final class AltPlayerServiceConnection implements ServiceConnection {

	final Audio47596 owner;
	
	AltPlayerServiceConnection(Audio47596 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder boundService) {

		// Casts the binder as in PlayerServiceConnection; any other binder type throws
		// ClassCastException.
		this.owner.audioService = (AudioService) ((ServiceBinder) boundService).getService();

		// The bound flag is set before refreshSeekBar so that call already sees a
		// connected service.
		this.owner.serviceBound = true;
		
		this.owner.refreshSeekBar();
		
		if (this.owner.audioService.getState() == PlayerState.Paused)
			this.owner.ticker.start();

		if ((this.owner.playlist != null) && (this.owner.audioService != null)) {
			// Get the service's playlist
			Playlist servicePlaylist = this.owner.audioService.getPlaylist();
			// An empty or null service playlist means the service has nothing loaded, so this
			// screen's playlist is pushed to it.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// If the service holds this playlist, share the service's instance
				if (this.owner.playlist.isSamePlaylist(servicePlaylist)) {
					// Adopt the service playlist
					this.owner.playlist = servicePlaylist;
					// After adopting, the service is refreshed and the list adapter is repointed
					// so the UI shows the service's items.
					this.owner.audioService.syncPlaylist();
					this.owner.audioService.setLoggingEnabled(Audio47596.logEnabled);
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
				this.owner.audioService.setLoggingEnabled(Audio47596.logEnabled);
			}
			
			// A first track deferred until the service connected is played now
			if (this.owner.pendingSync) {
				this.owner.playTrackAt(0);
				this.owner.pendingSync = false;
			}
		}

		// This runs on every connect, whether or not a playlist exists.
		this.owner.updateShuffleIndicator(this.owner.getPlaylistMode());
		this.owner.updateRepeatIndicator(this.owner.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; the audioService reference is kept.
		this.owner.serviceBound = false;
	}
}
