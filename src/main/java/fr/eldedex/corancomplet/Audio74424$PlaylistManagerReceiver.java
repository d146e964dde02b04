/*
 * Handles playlist-manager broadcasts for the audio activity. A loaded or expanded playlist is
 * read from the manager's shared current-playlist slot, given the stored repeat and shuffle modes,
 * handed to the playback service and shown in the list. A failed load falls back to expanding the
 * playlist from the track resources. The end of an expansion, or an expansion error, hides the
 * progress indicator.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74424$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio74424 activity;

    public Audio74424$PlaylistManagerReceiver(Audio74424 audio74424)
    {
        super();
        activity = audio74424;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Decides whether the service also gets setPlaylist and syncPlaylist after
        // syncServicePlaylist has run.
        boolean shouldSync = true;
        String action = intent.getAction();
        if("fr.eldedex.corancomplet.Audio74424.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // shouldSync stays true only if the service exists and either has no playlist or already
            // holds this one. It is computed before activity.playlist is replaced.
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                shouldSync = false;
            // The modes come from preferences, falling back to the current playlist. They are read
            // before the swap and then applied to the loaded playlist, so the user's stored choice
            // wins over whatever the loaded playlist carried.
            RepeatMode repeatmode = activity.getRepeatMode();
            PlaylistMode playlistmode = activity.getPlaylistMode();
            Playlist loaded = Audio74424_PlaylistManager.getCurrentPlaylist();
            if(loaded != null)
            {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlaylistMode(playlistmode);
                Audio74424.syncServicePlaylist(activity, activity.playlist);
                Audio74424.updateList(activity, activity.getListView());
                Audio74424.updateIndicators(activity);
                // Only the load path saves here. expandPlaylist asks the manager with
                // SAVE_AFTER_EXPANDING instead.
                activity.savePlaylist();
                // shouldSync is true only when audioService is non-null, so the calls below cannot
                // meet a null service.
                if(shouldSync)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                Audio74424.isPlayingUpdateEnabled();
                activity.refreshSeekBar();
                Audio74424.isPositionUpdateEnabled();
                // A paused service that is playing this playlist starts the ticker again, as the
                // Paused state in the service receiver does.
                if(activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused)
                    Audio74424.startTicker(activity);
                Audio74424.isCacheUpdateEnabled();
            }
        } else
        if("fr.eldedex.corancomplet.Audio74424.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No saved playlist could be used, so the playlist is rebuilt from the resource arrays
            // through the manager, with progress shown.
            activity.expandPlaylist();
        } else
        if("fr.eldedex.corancomplet.Audio74424.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same test as in the loaded branch, made before activity.playlist is replaced.
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                shouldSync = false;
            RepeatMode repeatmode = activity.getRepeatMode();
            PlaylistMode playlistmode = activity.getPlaylistMode();
            Playlist expanded = Audio74424_PlaylistManager.getCurrentPlaylist();
            if(expanded != null)
            {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlaylistMode(playlistmode);
                Audio74424.syncServicePlaylist(activity, activity.playlist);
                Audio74424.updateList(activity, activity.getListView());
                Audio74424.updateIndicators(activity);
                if(shouldSync)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                Audio74424.isCacheUpdateEnabled();
            }
            // Progress is hidden even when the slot held no expanded playlist, so the indicator
            // never stays on.
            activity.hideProgress();
        } else
        if(!"fr.eldedex.corancomplet.Audio74424.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "fr.eldedex.corancomplet.Audio74424.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // Only ERROR reaches here, because PLAYLIST_SAVED is excluded. Of the statuses, only
            // ERROR_EXPANDING hides the progress.
            String status = intent.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.STATUS");
            if(status != null)
            {
                // valueOf throws if STATUS is not a PlaylistStatus name.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch(playlistStatus)
                {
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
