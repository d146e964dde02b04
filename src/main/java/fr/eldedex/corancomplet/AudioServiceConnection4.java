/*
 * Links the Audio63145 screen to its playback service. On connect it stores the service, marks it
 * bound, refreshes the seek bar and indicators, and reconciles playlists. If the service holds a
 * non-empty playlist with the same identity, the screen adopts it. Otherwise the service is given
 * the screen's playlist. A pending list refresh then starts track 0.
 */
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
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        // Only the paused state starts the time blink at connect time.
        if(audio.audioService.getState() == PlayerState.Paused)
            audio.startTimeBlink();
        // A null local playlist skips all playlist syncing, but the indicators are still updated
        // below.
        if(audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // A non-empty service playlist with the same id replaces the local one, so the screen
            // and the service share one instance.
            if(playlist != null && playlist.size() != 0) {
                if(audio.playlist.isSamePlaylist(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.syncPlaylist();
                    audio.audioService.setLoggingEnabled(Audio63145.verbose);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.syncPlaylist();
                audio.audioService.setLoggingEnabled(Audio63145.verbose);
            }
            // The flag is cleared right after playTrack(0), so one set flag starts playback at
            // most once.
            if(audio.needsListRefresh) {
                audio.playTrack(0);
                audio.needsListRefresh = false;
            }
        }
        audio.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname){
        // Only the bound flag is reset; audioService keeps its last reference.
        audio.serviceBound = false;
    }
    private final Audio63145 audio;
}
