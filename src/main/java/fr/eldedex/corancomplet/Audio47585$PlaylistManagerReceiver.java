/*
 * Receives playlist manager broadcasts for the activity it was built with and applies them to it.
 * On a loaded or expanded result it takes the manager's current playlist, reapplies the repeat and
 * shuffle modes stored in preferences, and hands it to the audio service through
 * syncServicePlaylist, then refreshes the list and mode icons; a loaded result also saves the
 * playlist and updates the seek bar. A not-loaded result starts an expansion, whose outcome
 * arrives later as a PLAYLIST_EXPANDED broadcast. An expansion error hides the refresh progress,
 * and a saved result changes nothing.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio47585$PlaylistManagerReceiver
    extends BroadcastReceiver
{

    final Audio47585 activity;
    
    public Audio47585$PlaylistManagerReceiver(Audio47585 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("fr.eldedex.corancomplet.Audio47585.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before activity.playlist is replaced, because it compares the service's
            // playlist with the old one. The service is re-attached only when it has no playlist
            // or was already playing this activity's playlist, so a different playlist the service
            // is playing is left alone.
            boolean needAttach = 
                (activity.audioService != null &&
                 (activity.audioService.getPlaylist() == null ||
                  activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // Modes are read from preferences before the new playlist is adopted, so whatever
            // modes the manager's playlist was built with are overwritten by the stored ones.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // Null when the manager holds no playlist; in that case nothing on the activity
            // changes.
            Playlist newPlaylist = Audio47585_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListView(activity.getListView());
                activity.updateModeIcons();
                activity.savePlaylist();
                if (needAttach) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.updateSeekBar();
                // A paused track from this activity's playlist makes the current-time view blink.
                if (activity.audioService != null &&
                    activity.isPlayingThisPlaylist() &&
                    activity.audioService.getState() == PlayerState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("fr.eldedex.corancomplet.Audio47585.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Expansion rebuilds the playlist from the track resource arrays, and its result comes
            // back to this receiver as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("fr.eldedex.corancomplet.Audio47585.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean needAttach = 
                (activity.audioService != null &&
                 (activity.audioService.getPlaylist() == null ||
                  activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio47585_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListView(activity.getListView());
                activity.updateModeIcons();
                if (needAttach) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }
            // Runs whether or not a playlist came back, ending the progress that expandPlaylist
            // showed.
            activity.hideRefreshProgress();
        } else if (!"fr.eldedex.corancomplet.Audio47585.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "fr.eldedex.corancomplet.Audio47585.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The extra holds a PlaylistStatus constant name; valueOf throws
            // IllegalArgumentException for any other non-null string.
            String statusName = intent.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
