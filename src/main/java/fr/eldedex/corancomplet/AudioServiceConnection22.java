package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to Audio48019 and aligns the screen's playlist with it.
 */
final class AudioServiceConnection22 implements ServiceConnection {
	final Audio48019 audio;

	AudioServiceConnection22(Audio48019 act) {
		audio = act;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		audio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		Audio48019.access$3900();
		if (audio.audioService.getState() == PlayerState.Paused)
			Audio48019.access$6400(audio);
		// An empty service playlist takes this playlist; a matching one replaces the local copy so
		// both share one instance.
		if (audio.playlist != null && audio.audioService != null) {
			Playlist playlist = audio.audioService.getPlaylist();
			if (playlist == null || playlist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refreshPlaylist();
				AudioService service = audio.audioService;
				service.setPlaybackMode(Audio48019.access$4600());
			} else if (audio.playlist.matchesSource(playlist)) {
				audio.playlist = playlist;
				audio.audioService.refreshPlaylist();
				AudioService service = audio.audioService;
				service.setPlaybackMode(Audio48019.access$4600());
				Audio48019.access$4600();
				PlaylistAdapter playlistadapter = (PlaylistAdapter) audio.getListAdapter();
				// The adapter switches to the service's playlist object.
				if (playlistadapter != null)
					playlistadapter.setPlaylist(playlist);
			}
			Audio48019.access$4600();
			// A scroll requested before binding is done now.
			if (audio.pendingScroll) {
				Audio48019.access$7200(audio);
				Audio48019.access$7300(audio);
			}
		}
		Audio48019.access$6700(audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// Only the flag is cleared; audioService keeps its last reference.
		audio.serviceBound = false;
	}
}
