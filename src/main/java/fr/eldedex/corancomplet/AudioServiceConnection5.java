/*
 * Receives the bind result for the playback service and reconciles it with the owning activity. On
 * connect it stores the service, marks it bound and refreshes the seek bar. It then either hands
 * the activity's playlist to a service whose playlist is empty, or adopts the service's copy when
 * both describe the same playlist. Disconnect only clears the bound flag and keeps the service
 * reference.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5
implements ServiceConnection {
    final Audio63042 audio;

    AudioServiceConnection5(Audio63042 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException here.
        this.audio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        // The ticker is started only when the service reports Paused, and a null ticker is
        // skipped.
        if (this.audio.audioService.getState() == PlayerState.Paused && this.audio.ticker != null) {
            this.audio.ticker.start();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            // If the service's playlist is empty, it takes ours.
            if (playlist == null || playlist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.syncPlaylist();
                this.audio.audioService.setLoggingEnabled(Audio63042.enabled);
            } else if (this.audio.playlist.isSamePlaylist(playlist)) {
                // For the same playlist the activity switches to the service's instance, so both
                // share one object and the adapter is pointed at it too; a different, non-empty
                // service playlist is left alone and nothing is replaced.
                this.audio.playlist = playlist;
                this.audio.audioService.syncPlaylist();
                this.audio.audioService.setLoggingEnabled(Audio63042.enabled);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // A pending refresh starts playback from track 0, then clears the flag so a later
            // reconnect does not restart it.
            if (this.audio.listNeedsRefresh) {
                this.audio.playTrack(0);
                this.audio.listNeedsRefresh = false;
            }
        }
        // Indicators are refreshed on every connect, even when the activity has no playlist.
        this.audio.updateShuffleIndicator(this.audio.getPlaylistMode());
        this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.serviceBound = false;
    }
}
