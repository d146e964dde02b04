package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {

    AudioServiceConnection4(Audio63145 audio63145){
        audio = audio63145;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder){
        // The service comes from an in-process binder; casting fails for any other binder type.
        audio.audioService = (AudioService)(AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio63145.resetPlaybackUi();
        // A player that is already paused when binding has its paused look restored.
        if(audio.audioService.getState() == PlaybackState.Paused)
            Audio63145.applyPausedState(audio);
        if(audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // A non-empty service playlist that differs replaces the local one so the screen
            // matches what is playing.
            if(playlist != null && playlist.size() != 0) {
                if(audio.playlist.isDifferentFrom(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.prepare();
                    audio.audioService.setPlaylistMode(Audio63145.getPlaylistMode());
                    Audio63145.getPlaylistMode();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.prepare();
                audio.audioService.setPlaylistMode(Audio63145.getPlaylistMode());
            }
            Audio63145.getPlaylistMode();
            // A refresh requested before binding runs only now that the service can be queried.
            if(audio.needsListRefresh) {
                Audio63145.reloadPlaylist(audio);
                Audio63145.updateListAdapterAfterRefresh(audio);
            }
        }
        // Runs even when no playlist is present.
        Audio63145.onPlayerReady(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname){
        audio.serviceBound = false;
    }
    private final Audio63145 audio;
}
