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
		Audio62989.updatePlaybackControls();

		// A paused service needs the paused controls applied, because updatePlaybackControls is
		// called without this activity.
		if(audio.audioService.getState() == PlaybackState.Paused) {
			Audio62989.applyPausedState(audio);
		}

		if(audio.playlist != null && audio.audioService != null) {
			final Playlist currentPlaylist = audio.audioService.getPlaylist();

			// An empty service takes this activity's playlist. A different one is adopted instead,
			// so the playlist the service is playing wins.
			if(currentPlaylist == null || currentPlaylist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.restorePosition(Audio62989.getSavedPosition());
			}
			else if(audio.playlist.isDifferentFrom(currentPlaylist)) {
				audio.playlist = currentPlaylist;
				audio.audioService.refresh();				
				audio.audioService.restorePosition(Audio62989.getSavedPosition());
				Audio62989.getSavedPosition();
				PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter(); 
				if(adapter != null) {
					adapter.setPlaylist(currentPlaylist);
				}
			}

			Audio62989.getSavedPosition();

			// A sync requested before the service connected is run now, then cleared so that it
			// runs only once.
			if(audio.pendingSync) {
				Audio62989.processPendingSync(audio);
				Audio62989.clearPendingSync(audio);
			}

		}

		Audio62989.finishServiceSetup(audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.bound = false;
	}

}
