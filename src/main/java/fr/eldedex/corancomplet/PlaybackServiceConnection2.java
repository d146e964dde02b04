/*
 * Connects the activity to the playback service once it is bound: stores the service, refreshes
 * the seek bar and reconciles the playlists. If the service playlist is empty, it is replaced by
 * the activity's. If it matches, it replaces the activity's copy and the adapter's, so all of them
 * share one object. A different non-empty playlist is left as it is. A pending play request then
 * starts track 0, and the mode indicators are refreshed whatever the outcome.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {

    PlaybackServiceConnection2(Audio70524 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        // A paused service starts the blinking of the current time before the playlist is
        // synced.
        if (activity.audioService.getState() == PlayerState.Paused)
            activity.startTimeFlash();
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                // Logging is taken from the static loggingEnabled flag in both branches that adopt
                // a playlist.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.syncPlaylist();
                activity.audioService.setLoggingEnabled(Audio70524.loggingEnabled);
            } else if (activity.playlist.isSamePlaylist(playlist)) {
                activity.playlist = playlist;
                activity.audioService.syncPlaylist();
                activity.audioService.setLoggingEnabled(Audio70524.loggingEnabled);
                PlaylistAdapter playlistadapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // Pending playback is applied only after the playlist is synced.
            if (activity.needsServiceSync) {
                // The flag is cleared after playTrack, so each pending request plays only once.
                activity.playTrack(0);
                activity.needsServiceSync = false;
            }
        }
        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared; audioService keeps its reference.
        activity.serviceBound = false;
    }

    private final Audio70524 activity;

}
