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

		// The bound flag is set before onAudioServiceBound so that callback already sees a
		// connected service.
		this.owner.audioServiceBound = true;
		
		this.owner.onAudioServiceBound();
		
		Audio47585.access$3900();
		
		if (this.owner.audioService.getState() == PlayerState.Paused)
			Audio47585.access$6400(this.owner);

		if ((this.owner.playlist != null) && (this.owner.audioService != null)) {
			// Get the service's playlist
			Playlist servicePlaylist = this.owner.audioService.getPlaylist();
			// An empty or null service playlist means the service has nothing loaded, so this
			// screen's playlist is pushed to it instead.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// If we have a different playlist, replace with service playlist
				if (this.owner.playlist.differsFrom(servicePlaylist)) {
					// Adopt the service playlist
					this.owner.playlist = servicePlaylist;
					// After adopting, the service is refreshed and the list adapter is repointed
					// so the UI shows the service's items.
					this.owner.audioService.refresh();
					this.owner.audioService.setLoggingEnabled(Audio47585.access$4600());
					Audio47585.access$4600();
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
				this.owner.audioService.refresh();
				this.owner.audioService.setLoggingEnabled(Audio47585.access$4600());
			}
			
			Audio47585.access$4600();
			// If using the cache, bring it in line with the playlist
			if (this.owner.useCache) {
				Audio47585.access$7200(this.owner);
				Audio47585.access$7300(this.owner);
			}
		}

		// This runs whether or not a playlist exists, so it happens on every connect.
		Audio47585.access$6700(this.owner);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its old reference after a disconnect.
		this.owner.audioServiceBound = false;
	}
}
