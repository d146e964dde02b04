package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, adopts the service's playlist when it matches the activity's, or gives it the
 * activity's when it has none.
 */
final class PlaybackServiceConnection2 implements ServiceConnection {

    PlaybackServiceConnection2(Audio70524 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        activity.refreshProgress();
        // A paused service restores the activity's playback controls before the playlist is
        // synced.
        if (activity.audioService.getState() == PlaybackState.Paused)
            activity.resumeFromService();
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.update(activity.refreshCacheStates());
            } else if (activity.playlist.matches(playlist)) {
                // A matching service playlist replaces the activity's, so both hold the same
                // object and the adapter shows it.
                activity.playlist = playlist;
                activity.audioService.refreshPlaylist();
                activity.audioService.update(activity.refreshCacheStates());
                activity.refreshCacheStates();
                PlaylistAdapter playlistadapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            activity.refreshCacheStates();
            // Pending playback is applied only after the playlist and cache states are synced.
            if (activity.needsServiceSync) {
                activity.updateDuration();
                activity.applyPendingPlayback();
            }
        }
        activity.updateButtons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceBound = false;
    }

    private final Audio70524 activity;

}
