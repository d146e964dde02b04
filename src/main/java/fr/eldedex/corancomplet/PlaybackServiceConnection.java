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
		Audio63207.refreshPlaybackUi();

		// show the paused state if needed
		if (audio.audioService.getState() == PlayerState.Paused)
		{
			Audio63207.showPausedState(audio);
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
				audio.audioService.refresh();
				audio.audioService.setMode(Audio63207.loadSavedMode());
			} // end if // playlist
				else {
				// take over the service's playlist if it differs from this one
				if (audio.playlist.isDifferentFrom(playlist))
				{
					// Otherwise the service's playlist wins, and the activity and its adapter
					// adopt it.
					audio.playlist = playlist;
					audio.audioService.refresh();
					audio.audioService.setMode(Audio63207.loadSavedMode());
					Audio63207.loadSavedMode();

					// update the visible list with the new playlist
					PlaylistAdapter adapter = (PlaylistAdapter)
						audio.getListAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(playlist);
					} // end if // adapter
				} // end if // isDifferentFrom()
			} // end else // playlist

			Audio63207.loadSavedMode();

			// check if the list needs a redraw
			if (audio.needsListRefresh)
			{
				Audio63207.refreshPlaylistView(audio);
				Audio63207.resetListState(audio);
			} // end if // needsListRefresh
		} // end if // playlist

		// Runs whether or not a playlist was reconciled.
		Audio63207.finishBinding(audio);
	} // end onServiceConnected()
	
	public final void onServiceDisconnected(ComponentName className)
	{
		// Only the flag is cleared; audioService keeps its old reference.
		audio.serviceBound = false;
	} // end onServiceDisconnected()


} // end class
// -----------------------------------------------------------------------
