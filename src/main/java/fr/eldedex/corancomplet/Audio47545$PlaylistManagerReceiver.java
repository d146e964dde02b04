/*
 * Reacts to Audio47545_PlaylistManager broadcasts about the activity's playlist being loaded, not
 * loaded, expanded or failing. On a load or expansion it takes the playlist waiting in the
 * manager's static current-playlist slot, reapplies the repeat and shuffle modes from preferences,
 * attaches it to the service, rebinds the list and refreshes both indicators. A failed load starts
 * an expansion, whose result returns later as PLAYLIST_EXPANDED; the expanded result and an
 * ERROR_EXPANDING error both hide the refresh spinner. Actions without a branch here are ignored.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio47545$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio47545 activity;

    public Audio47545$PlaylistManagerReceiver( Audio47545 activity ) {
        this.activity = activity;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        String action = intent.getAction();

        if( "fr.eldedex.corancomplet.Audio47545.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) ) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one: the service receives the new playlist only when it had none or was
            // on this same playlist, and a different playlist it is playing is left alone.
            boolean needAttach = this.activity.audioService != null &&
                    ( this.activity.audioService.getPlaylist() == null ||
                    this.activity.audioService.getPlaylist().isSamePlaylist( this.activity.playlist ) );
            // Modes come from preferences first, so the user's choices override whatever modes the
            // loaded playlist carries.
            RepeatMode repeat = this.activity.getRepeatMode();
            PlaylistMode mode = this.activity.getShuffleMode();
            // getCurrentPlaylist hands over the pending playlist; a null result leaves everything
            // unchanged.
            Playlist currentPlaylist = Audio47545_PlaylistManager.getCurrentPlaylist();

            if( currentPlaylist != null ) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode( repeat );
                this.activity.playlist.setPlaylistMode( mode );
                this.activity.attachPlaylist( this.activity.playlist );
                // bindListAdapter also restores the saved scroll position and may start track 0
                // when selectionPending is set.
                this.activity.bindListAdapter( this.activity.getListView() );
                this.activity.updateShuffleIndicator( this.activity.getShuffleMode() );
                this.activity.updateRepeatIndicator( this.activity.getRepeatMode() );
                // A loaded playlist is saved back at once; savePlaylist also puts it back in the
                // manager's current-playlist slot.
                this.activity.savePlaylist();

                if( needAttach ) {
                    this.activity.audioService.setPlaylist( this.activity.playlist );
                    this.activity.audioService.syncPlaylist();
                }

                this.activity.updateSeekBar();

                // When the service holds this playlist and is paused, the ticker is restarted, as
                // a Paused state broadcast would have done.
                if( this.activity.audioService != null &&
                        this.activity.isPlayingCurrentPlaylist() &&
                        this.activity.audioService.getState() == PlayerState.Paused ) {
                    if( this.activity.ticker != null )
                        this.activity.ticker.start();
                }
            }
        }
        else if( "fr.eldedex.corancomplet.Audio47545.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) )
            this.activity.expandPlaylist();
        else if( "fr.eldedex.corancomplet.Audio47545.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) ) {
            // Same steps as the loaded branch except for the save, which the expand request
            // already asks the manager to do after expanding; the spinner is hidden even when no
            // playlist came back.
            boolean needAttach = this.activity.audioService != null &&
                    ( this.activity.audioService.getPlaylist() == null ||
                    this.activity.audioService.getPlaylist().isSamePlaylist( this.activity.playlist ) );
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode shuffle = this.activity.getShuffleMode();
            Playlist playlist = Audio47545_PlaylistManager.getCurrentPlaylist();

            if( playlist != null ) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode( repeatMode );
                this.activity.playlist.setPlaylistMode( shuffle );
                this.activity.attachPlaylist( this.activity.playlist );
                this.activity.bindListAdapter( this.activity.getListView() );
                this.activity.updateShuffleIndicator( this.activity.getShuffleMode() );
                this.activity.updateRepeatIndicator( this.activity.getRepeatMode() );

                if( needAttach ) {
                    this.activity.audioService.setPlaylist( this.activity.playlist );
                    this.activity.audioService.syncPlaylist();
                }
            }

            this.activity.hideRefreshProgress();
        }
        else if( "fr.eldedex.corancomplet.Audio47545.PlaylistManager.broadcast.ERROR".equals( action ) ) {
            String status = intent.getStringExtra( "fr.eldedex.corancomplet.PlaylistManager.extra.STATUS" );

            if( status != null ) {
                // valueOf throws on a status name outside PlaylistStatus; only ERROR_EXPANDING has
                // an effect here, hiding the spinner that expandPlaylist showed.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf( status );

                switch( playlistStatus ) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
