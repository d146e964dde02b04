package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * When the player service connects, the UI is brought into line with it and the two playlists are
 * reconciled.
 */
final class PlayerServiceConnection3 implements ServiceConnection {
	
	final Audio62989 audio;
	
	PlayerServiceConnection3(Audio62989 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder)service;

		audio.audioService = (AudioService) binder.getService();
		audio.bound = true;

		audio.updateSeekBar();

		// A paused service gets the paused controls: the current time blinks.
		if(audio.audioService.getState() == PlayerState.Paused) {
			if(audio.ticker != null) audio.ticker.start();
		}

		if(audio.playlist != null && audio.audioService != null) {
			final Playlist currentPlaylist = audio.audioService.getPlaylist();

			// An empty service takes this activity's playlist. When it holds the same playlist, its
			// instance is adopted instead, so the playlist the service is playing wins.
			if(currentPlaylist == null || currentPlaylist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.syncPlaylist();
				audio.audioService.setLoggingEnabled(Audio62989.logEnabled);
			}
			else if(audio.playlist.isSamePlaylist(currentPlaylist)) {
				audio.playlist = currentPlaylist;
				audio.audioService.syncPlaylist();				
				audio.audioService.setLoggingEnabled(Audio62989.logEnabled);
				PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter(); 
				if(adapter != null) {
					adapter.setPlaylist(currentPlaylist);
				}
			}

			// A sync requested before the service connected is run now, then cleared so that it
			// runs only once.
			if(audio.pendingSync) {
				audio.playTrackAt(0);
				audio.pendingSync = false;
			}

		}

		audio.updateShuffleIndicator(audio.getShuffleMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.bound = false;
	}

}
