package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to the activity and reconciles the two playlists.
 */
final class PlaybackServiceConnection implements ServiceConnection
{

 /**
  * Constructor.
  */
 PlaybackServiceConnection(Audio63207 audio)
 {
  this.audio = audio;
 } //end constructor

 
	/** Reference to the parent Audio activity. */
 	final Audio63207 audio;

	public final void onServiceConnected(ComponentName className, IBinder service)
	{	
		// get a reference to the running service instance
		audio.audioService = (AudioService)((ServiceBinder)service).getService();
		// Set before any UI refresh, so the refresh calls below see the activity as bound.
		audio.serviceBound = true;

		audio.updateSeekBar();

		// show the paused state if needed
		if (audio.audioService.getState() == PlayerState.Paused)
		{
			audio.blinkCurrentTime();
		} // end if // state

		// The service reference is non-null at this point, so only a missing activity playlist
		// skips the reconciliation.
		if ((audio.playlist != null) && (audio.audioService != null))
		{
			Playlist playlist = audio.audioService.getPlaylist();
			// A null or empty service playlist is treated as having no playlist; this activity's
			// list is then pushed to the service.
			if (playlist == null || playlist.size() == 0)
			{
				// the service has no playlist yet, so hand it this activity's list
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.syncPlaylist();
				audio.audioService.setLoggingEnabled(Audio63207.verbose);
			} // end if // playlist
				else {
				// take over the service's playlist if it is this same playlist
				if (audio.playlist.isSamePlaylist(playlist))
				{
					// Otherwise the service's playlist wins, and the activity and its adapter
					// adopt it.
					audio.playlist = playlist;
					audio.audioService.syncPlaylist();
					audio.audioService.setLoggingEnabled(Audio63207.verbose);

					// update the visible list with the new playlist
					PlaylistAdapter adapter = (PlaylistAdapter)
						audio.getListAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(playlist);
					} // end if // adapter
				} // end if // isSamePlaylist()
			} // end else // playlist

			// check if the list needs a redraw
			if (audio.selectionPending)
			{
				audio.playTrack(0);
				audio.selectionPending = false;
			} // end if // selectionPending
		} // end if // playlist

		// Runs whether or not a playlist was reconciled.
		audio.updateModeIndicators();
	} // end onServiceConnected()
	
	public final void onServiceDisconnected(ComponentName className)
	{
		// Only the flag is cleared; audioService keeps its old reference.
		audio.serviceBound = false;
	} // end onServiceDisconnected()


} // end class
// -----------------------------------------------------------------------
