/*
 * On connect it stores the AudioService, sets serviceBound and updates the seek bar. It then
 * reconciles the screen's playlist with the service's, runs any deferred first-track start and
 * refreshes the icons.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to Audio47809 and brings the screen's playlist and controls in line with
 * it.
 */
final class AudioPlayerServiceConnection implements ServiceConnection {
    final Audio47809 audio;

    AudioPlayerServiceConnection(Audio47809 act) {
        audio = act;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        // Only the Paused state starts the ticker here.
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.startTicker();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the screen's playlist. If the
            // service already holds the same list, the screen adopts the service's instance, so
            // both share one object.
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.syncPlaylist();
                audio.audioService.setLoggingEnabled(Audio47809.logEnabled);
            } else if (audio.playlist.isSamePlaylist(playlist)) {
                audio.playlist = playlist;
                audio.audioService.syncPlaylist();
                audio.audioService.setLoggingEnabled(Audio47809.logEnabled);
                // The adapter is pointed at the same instance the screen now holds.
                PlaylistAdapter playlistadapter = (PlaylistAdapter) audio.getListAdapter();
                if (playlistadapter != null) {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            // A first-track start requested before the service was bound is done now.
            if (audio.pendingSync) {
                audio.playTrack(0);
                // The flag is cleared after the start, so a later reconnect does not restart track
                // 0.
                audio.pendingSync = false;
            }
        }
        // This runs even when the screen has no playlist.
        audio.refreshIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared; the audioService reference stays set.
        audio.serviceBound = false;
    }
}
