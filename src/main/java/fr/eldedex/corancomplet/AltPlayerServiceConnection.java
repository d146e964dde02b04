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

		// The bound flag is set before onAudioServiceBound so that callback already sees a
		// connected service.
		this.owner.audioServiceBound = true;
		
		this.owner.onAudioServiceBound();
		
		Audio47596.access$3900();
		
		if (this.owner.audioService.getState() == PlayerState.Paused)
			Audio47596.access$6400(this.owner);

		if ((this.owner.playlist != null) && (this.owner.audioService != null)) {
			// Get the service's playlist
			Playlist servicePlaylist = this.owner.audioService.getPlaylist();
			// An empty or null service playlist means the service has nothing loaded, so this
			// screen's playlist is pushed to it.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// If we have a different playlist, replace with service playlist
				if (this.owner.playlist.differsFrom(servicePlaylist)) {
					// Adopt the service playlist
					this.owner.playlist = servicePlaylist;
					// After adopting, the service is refreshed and the list adapter is repointed
					// so the UI shows the service's items.
					this.owner.audioService.refresh();
					this.owner.audioService.setLoggingEnabled(Audio47596.access$4600());
					Audio47596.access$4600();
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
				this.owner.audioService.setLoggingEnabled(Audio47596.access$4600());
			}
			
			Audio47596.access$4600();
			// If using the cache, bring it in line with the playlist
			if (this.owner.useCache) {
				Audio47596.access$7200(this.owner);
				Audio47596.access$7300(this.owner);
			}
		}

		// This runs on every connect, whether or not a playlist exists.
		Audio47596.access$6700(this.owner);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; the audioService reference is kept.
		this.owner.audioServiceBound = false;
	}
}
