/*
 * Runs when Audio48019 binds to the audio service. It stores the service, refreshes the seek bar,
 * restarts the ticker when playback is paused, and reconciles playlists. The service's playlist is
 * filled from the screen's when empty, or adopted by the screen and adapter when it matches.
 * Finally the shuffle and repeat indicators are set from the current modes.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection22 implements ServiceConnection {
	final Audio48019 audio;

	AudioServiceConnection22(Audio48019 act) {
		audio = act;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		audio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
		audio.bound = true;
		audio.updateSeekBar();
		// The ticker is started only if it exists and the player reports Paused.
		if (audio.audioService.getState() == PlayerState.Paused)
			if (audio.ticker != null) audio.ticker.start();
		if (audio.playlist != null && audio.audioService != null) {
			Playlist playlist = audio.audioService.getPlaylist();
			if (playlist == null || playlist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.syncPlaylist();
				audio.audioService.setLoggingEnabled(Audio48019.logEnabled);
			} else if (audio.playlist.isSamePlaylist(playlist)) {
				// The screen drops its own copy and uses the service's instance, which keeps the
				// adapter and the service on one object.
				audio.playlist = playlist;
				audio.audioService.syncPlaylist();
				audio.audioService.setLoggingEnabled(Audio48019.logEnabled);
				PlaylistAdapter playlistadapter = (PlaylistAdapter) audio.getListAdapter();
				if (playlistadapter != null)
					playlistadapter.setPlaylist(playlist);
			}
			// A sync requested before binding is run now.
			if (audio.pendingSync) {
				audio.playTrackAt(0);
				audio.pendingSync = false;
			}
		}
		audio.updateShuffleIndicator(audio.getShuffleMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// Only the flag is cleared here; the service reference stays set.
		audio.bound = false;
	}
}
