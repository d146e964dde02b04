/*
 * Applies the playlist manager's load, expand and error results to the activity. A loaded or
 * expanded playlist is read from the manager's static current playlist, given the activity's
 * stored repeat and shuffle modes, synced with the service, shown in the list and reflected in the
 * mode indicators. A failed load asks for a fresh expansion, whose EXPANDED broadcast comes back
 * here. The service's playlist is replaced only when it had none or already held the same
 * playlist, so a different playlist being played is left alone.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the PlaylistManager
 */
public class Audio63207$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio63207 activity;
        
	public Audio63207$PlaylistManagerReceiver(final Audio63207 activity)
    {
    	super();
    	this.activity = activity;
    }
	   	
	@Override
	public void onReceive(
		final Context context,
    	final Intent intent)
    {
    	// Cleared below when the service is unbound or holds a different playlist; while true, the
    	// new playlist is pushed to the service after the activity takes it.
    	boolean changePlaylist = true;
    	String action = intent.getAction();
    		
    	if ("fr.eldedex.corancomplet.Audio63207.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(
    		action))
        {
        	// && binds tighter than ||: the test is a null service, or a service playlist that
        	// exists and is not the same as the activity's. A service without any playlist keeps
        	// changePlaylist true.
        	if (
        		activity.audioService == null ||
        		activity.audioService.getPlaylist() != null &&
        		!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)
        	)
        	{
        		changePlaylist = false;
        	}
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();
            // A null current playlist skips the whole update, including the save and the service
            // handover.
            Playlist playlist = Audio63207_PlaylistManager.getCurrentPlaylist();
    		if (playlist != null)
    		{
        		activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                
	            /*
	             * Save the loaded playlist
	             */
	    		activity.savePlaylist();
	    		
	    		/*
	    		 * Hand the playlist to the service if it was playing it
	    		 */
	    		if (changePlaylist)
	    		{
					// Reached only with a bound service, because a null service already cleared
					// changePlaylist.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
	    		}	            
        	
	        	// The seek bar is refreshed after the swap, and a paused player gets its elapsed
	        	// time blinking again, as a Paused STATE_CHANGED would do.
	        	activity.updateSeekBar();
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused)
				{
					activity.blinkCurrentTime();
				}	                
    		}
        }
        else if ("fr.eldedex.corancomplet.Audio63207.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(
        	action))
        {
        	// No saved playlist could be loaded, so the activity builds it afresh; the resulting
        	// EXPANDED broadcast is handled by the next branch.
        	activity.expandPlaylist();
        }
        else if ("fr.eldedex.corancomplet.Audio63207.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(
        	action))
        {
        	if (
        		activity.audioService == null ||
        		activity.audioService.getPlaylist() != null &&
        		!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)
        	)
        	{
        		// Same rule as for PLAYLIST_LOADED: only a missing or matching service playlist is
        		// replaced.
        		changePlaylist = false;
        	}
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();
    		Playlist playlist = Audio63207_PlaylistManager.getCurrentPlaylist();
    		if (playlist != null)
    		{
            	activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                
	    		/*
	    		 * Hand the playlist to the service if it was playing it
	    		 */
	    		if (changePlaylist)
            	{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
            	}
    		}
    		// The progress indicator started by expandPlaylist is removed even when the manager
    		// returned no playlist.
    		activity.hideProgress();
        }
        else if (
        	!"fr.eldedex.corancomplet.Audio63207.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) &&
        	"fr.eldedex.corancomplet.Audio63207.PlaylistManager.broadcast.ERROR".equals(action)
        )
        {
        	// Only the ERROR broadcast reaches here; its status extra names a PlaylistStatus,
        	// valueOf throws for any other name, and only ERROR_EXPANDING needs the progress
        	// indicator removed.
        	String status = intent.getStringExtra(
        		"fr.eldedex.corancomplet.PlaylistManager.extra.STATUS"
        	);
        	if (status != null)
        	{
        		switch (
        			PlaylistStatus.valueOf(status)
        		)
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
