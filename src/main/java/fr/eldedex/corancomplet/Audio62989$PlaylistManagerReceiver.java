/*
 * Applies results from the playlist manager service to the audio screen. For a loaded or expanded
 * playlist, it takes the manager's static current playlist, gives it the screen's stored repeat
 * and shuffle modes, syncs it into the audio service and binds it to the list. A missing saved
 * playlist starts an expansion instead, and both a finished expansion and an expansion error hide
 * the refresh progress. Whether the service was on this screen's playlist is worked out before the
 * playlist field is replaced, since afterwards the comparison would be against the new object.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio62989$PlaylistManagerReceiver
        extends BroadcastReceiver {
    /**
     * Owning screen, set once by the constructor.
     */
    final Audio62989 activity;

    public Audio62989$PlaylistManagerReceiver(
            Audio62989 audio62989) {
        activity = audio62989;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent
                .getAction();
        if ("fr.eldedex.corancomplet.Audio62989.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            final Audio62989 activity = this
                    .activity;

            // True when the service has no playlist or holds the same playlist as the screen;
            // stays false while no service is bound.
            boolean currentPlaylist = false;

            if (activity.audioService != null) {
                Playlist servicePlaylist = activity.audioService
                        .getPlaylist();
                if (servicePlaylist == null ||
                        servicePlaylist
                                .isSamePlaylist(activity.playlist)) {
                    currentPlaylist = true;
                }
            }

            // Modes come from shared preferences rather than from the loaded file, so the user's
            // latest choice is applied over whatever was saved with the playlist.
            RepeatMode oldRepeatMode = activity.getRepeatMode();
            final PlaylistMode shuffleMode = activity.getShuffleMode();
            Playlist newPlaylist = Audio62989_PlaylistManager
                    .getCurrentPlaylist();
            // A null current playlist leaves the screen and the service untouched.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(oldRepeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                // Carries the service's current track and player state over to the new playlist
                // where the two match.
                activity.syncServicePlaylist(activity.playlist);

                activity.bindListAdapter(activity.getListView());

                activity.updateShuffleIndicator(activity
                        .getShuffleMode());
                activity.updateRepeatIndicator(activity
                        .getRepeatMode());
                // Writes the playlist back through the manager's SAVE action, now holding the
                // reapplied modes.
                activity.savePlaylist();
                // currentPlaylist can only be true if audioService was non-null when checked
                // above.
                if (currentPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }

                activity.updateSeekBar();

                // If the service is paused on this playlist, restart the blink ticker, which
                // updateSeekBar does not start.
                if (activity.audioService != null
                        && activity.isPlayingCurrentPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {

                    if (activity.ticker != null) {

                        activity.ticker.start();

                    }
                }
            }
        } else if ("fr.eldedex.corancomplet.Audio62989.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be used, so the playlist is rebuilt from resources;
            // expandPlaylist also shows the refresh progress.
            activity.expandPlaylist();
        } else if ("fr.eldedex.corancomplet.Audio62989.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same steps as the loaded case, except there is no save here: the EXPAND request
            // already asked the manager to save after expanding.
            final Audio62989 activity = this.activity;

            boolean currentPlaylist = false;

            if (activity.audioService != null) {
                Playlist servicePlaylist = activity.audioService
                        .getPlaylist();
                if (servicePlaylist == null ||
                        servicePlaylist
                                .isSamePlaylist(activity.playlist)) {
                    currentPlaylist = true;
                }
            }

            RepeatMode oldRepeatMode = activity.getRepeatMode();
            final PlaylistMode shuffleMode = activity.getShuffleMode();
            Playlist newPlaylist = Audio62989_PlaylistManager
                    .getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(oldRepeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.bindListAdapter(activity.getListView());

                activity.updateShuffleIndicator(activity
                        .getShuffleMode());
                activity.updateRepeatIndicator(activity
                        .getRepeatMode());
                if (currentPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }

            // Progress is hidden even when the manager returned no playlist.
            activity.hideProgress();
        } else if ("fr.eldedex.corancomplet.Audio62989.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("fr.eldedex.corancomplet.Audio62989.PlaylistManager.broadcast.ERROR".equals(action)) {
            final Audio62989 activity = this.activity;

            String statusString = intent
                    .getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws on an unknown status name; only ERROR_EXPANDING has an effect,
                // stopping the spinner that expandPlaylist started.
                PlaylistStatus playlistStatus = PlaylistStatus
                        .valueOf(statusString);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
