package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to Audio47907 and brings the screen's playlist and controls in line with
 * it.
 */
final class AudioServiceConnection2 implements ServiceConnection {
    final Audio47907 audio;

    AudioServiceConnection2(Audio47907 act) {
        audio = act;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio47907.access$3900();
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio47907.access$6400(audio);
        }
        // An empty service playlist takes this screen's playlist; a matching one replaces the
        // local copy so both share one instance.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                AudioService service = audio.audioService;
                service.setPlaybackMode(Audio47907.access$4600());
            } else if (audio.playlist.matchesSource(playlist)) {
                // The adapter is pointed at the service's playlist so the list shows the same
                // object the service plays.
                audio.playlist = playlist;
                audio.audioService.refreshPlaylist();
                AudioService service = audio.audioService;
                service.setPlaybackMode(Audio47907.access$4600());
                Audio47907.access$4600();
                PlaylistAdapter playlistadapter = (PlaylistAdapter) audio.getListAdapter();
                if (playlistadapter != null) {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            Audio47907.access$4600();
            // A scroll requested before the service was bound is done now.
            if (audio.pendingScroll) {
                Audio47907.access$7200(audio);
                Audio47907.access$7300(audio);
            }
        }
        Audio47907.access$6700(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared; audioService still holds the last reference.
        audio.serviceBound = false;
    }
}
