/*
 * Reacts to the playlist manager service's broadcasts for this activity. After a load or an
 * expansion it takes the manager's shared current playlist, puts back the repeat and shuffle modes
 * stored in preferences, adopts it as the activity's playlist, hands it to the audio service and
 * refreshes the list and indicators; only a load is also saved back. A failed load falls back to
 * expanding the playlist, and an expansion or an expansion error clears the refresh spinner.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63072$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio63072 audio;
	
	public Audio63072$PlaylistManagerReceiver(Audio63072 audio) {
		this.audio = audio;
	}
    
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("fr.eldedex.corancomplet.Audio63072.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist is replaced. It is false without a service, true when
            // the service has no playlist, and otherwise whether the service's playlist is the one
            // the activity showed until now. For example, a service playing this screen's old list
            // gets the new list pushed to it below, while one playing another screen's list keeps
            // it.
            boolean changePlaylist = ( (audio.audioService == null ) ? false : ( (audio.audioService.getPlaylist() == null) ? true : audio.audioService.getPlaylist().isSamePlaylist(audio.playlist) ) );
            
            // Modes are read from preferences before the swap so the playlist coming from the
            // manager ends up with the user's last choice rather than its own.
            RepeatMode currentRepeatMode = audio.getRepeatMode();
            PlaylistMode currentPlaylistMode = audio.getPlaylistMode();
            
            Playlist newPlaylist = Audio63072_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                audio.playlist = newPlaylist;
                
                audio.playlist.setRepeatMode(currentRepeatMode);
                audio.playlist.setPlaylistMode(currentPlaylistMode);
                
                audio.syncServicePlaylist(audio.playlist);
                
                audio.updateListAdapter(audio.getListView());
                audio.updateIndicators();
                audio.savePlaylist();
                
                // changePlaylist is only true when audioService was non-null, so the service calls
                // here have a service to act on.
                if (changePlaylist) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.syncPlaylist();
                }
                
                audio.updateSeekBar();

                // updateSeekBar does not start the blink, so a paused service on this playlist
                // restarts it here.
                if ( (audio.audioService != null) && audio.isPlayingThisPlaylist() ) {
                    if (audio.audioService.getState() == PlayerState.Paused) {
                        audio.startTimeBlink();
                    }
                }
            }
        } else if ("fr.eldedex.corancomplet.Audio63072.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean changePlaylist = ( (audio.audioService == null ) ? false : ( (audio.audioService.getPlaylist() == null) ? true : audio.audioService.getPlaylist().isSamePlaylist(audio.playlist) ) );
            
            RepeatMode currentRepeatMode = audio.getRepeatMode();
            PlaylistMode currentPlaylistMode = audio.getPlaylistMode();
            
            Playlist newPlaylist = Audio63072_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                audio.playlist = newPlaylist;
                
                audio.playlist.setRepeatMode(currentRepeatMode);
                audio.playlist.setPlaylistMode(currentPlaylistMode);
                
                audio.syncServicePlaylist(audio.playlist);

                audio.updateListAdapter(audio.getListView());
                audio.updateIndicators();
                
                if (changePlaylist) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.syncPlaylist();
                }
            }
            
            // Runs even when the manager has no playlist, so the spinner started by expandPlaylist
            // is cleared either way.
            audio.hideRefreshProgress();
            
        } else if ("fr.eldedex.corancomplet.Audio63072.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// No saved playlist was available, so the activity builds one by expansion instead.
        	audio.expandPlaylist();
        } else if ("fr.eldedex.corancomplet.Audio63072.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("fr.eldedex.corancomplet.Audio63072.PlaylistManager.broadcast.ERROR".equals(action)) {
            String stateText = intent.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.STATUS");
            if (stateText != null) {
                // The status extra must name a PlaylistStatus constant or valueOf throws. Only an
                // expansion error needs handling here, by clearing the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(stateText);
                switch (status) {
                    case ERROR_EXPANDING:
                        audio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
