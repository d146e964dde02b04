package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service for Audio63242 and reconciles the two playlists.
 */
final class PlaybackServiceConnectionAlt implements ServiceConnection
{

 /**
  * Constructor.
  */
 PlaybackServiceConnectionAlt(Audio63242 audio)
 {
  this.audio = audio;
 } //end constructor

 
	/** Reference to the parent Audio activity. */
 	final Audio63242 audio;

	public final void onServiceConnected(ComponentName className, IBinder service)
	{	
		// get a reference to the running service instance
		audio.audioService = (AudioService)((ServiceBinder)service).getService();
		// Set before the UI refresh calls that follow.
		audio.bound = true;

		audio.updateSeekBar();

		// show the paused state if needed
		if (audio.audioService.getState() == PlayerState.Paused)
		{
			if (audio.ticker != null) audio.ticker.start();
		} // end if // state

		if ((audio.playlist != null) && (audio.audioService != null))
		{
			Playlist playlist = audio.audioService.getPlaylist();
			// A null or empty service playlist gets this activity's list; otherwise the service's
			// instance of the same playlist replaces the local one.
			if (playlist == null || playlist.size() == 0)
			{
				// the service has no playlist yet, so hand it this activity's list
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.syncPlaylist();
				audio.audioService.setLoggingEnabled(false);
			} // end if // playlist
				else {
				// take over the service's instance when it holds this same playlist
				if (audio.playlist.isSamePlaylist(playlist))
				{
					// The adapter is pointed at the adopted playlist as well, so the view and the
					// field stay in step.
					audio.playlist = playlist;
					audio.audioService.syncPlaylist();
					audio.audioService.setLoggingEnabled(false);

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
			if (audio.syncPending)
			{
				audio.playTrack(0);
				audio.syncPending = false;
			} // end if // syncPending
		} // end if // playlist

		// Runs whether or not a playlist was reconciled.
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	} // end onServiceConnected()
	
	public final void onServiceDisconnected(ComponentName className)
	{
		// Only the flag is cleared; audioService keeps its old reference.
		audio.bound = false;
	} // end onServiceDisconnected()


} // end class
// -----------------------------------------------------------------------
