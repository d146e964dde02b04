package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the service, refreshes the controls and reconciles the two playlists.
 */
final class AudioServiceConnection5
implements ServiceConnection {
    final Audio63042 audio;

    AudioServiceConnection5(Audio63042 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder, or this cast throws.
        this.audio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        Audio63042.refreshPlayerState();
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            Audio63042.syncPausedState(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            // If the service's playlist is empty, it takes ours and jumps to the current position.
            if (playlist == null || playlist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.reloadPlaylist();
                AudioService audioService = this.audio.audioService;
                Audio63042 audio = this.audio;
                audioService.selectTrack(Audio63042.getCurrentPosition());
            } else if (this.audio.playlist.isCompatibleWith(playlist)) {
                this.audio.playlist = playlist;
                this.audio.audioService.reloadPlaylist();
                AudioService audioService = this.audio.audioService;
                Audio63042 audio = this.audio;
                audioService.selectTrack(Audio63042.getCurrentPosition());
                Audio63042 audio2 = this.audio;
                int position = Audio63042.getCurrentPosition();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            Audio63042 audio = this.audio;
            int position = Audio63042.getCurrentPosition();
            // A list refresh deferred until the service was bound is run now.
            if (this.audio.listNeedsRefresh) {
                Audio63042.refreshList(this.audio);
                Audio63042.restartProgressUpdates(this.audio);
            }
        }
        Audio63042.updateControls(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; the audioService reference is kept.
        this.audio.serviceBound = false;
    }
}
