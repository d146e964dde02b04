package fr.eldedex.corancomplet;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings each playlist track's cache entry in line with network and playback
 * state; the result is a Boolean telling onPostExecute whether the list needs a redraw.
 */
final class CacheSyncTask5 extends AsyncTask
{
  /** Reference to the parent Audio activity. */
  Audio63145 audio;

  // -----------------------------------------------------------------------


	protected final Object doInBackground(Object[] args)
	{
		// skip if there's no playlist or no cache service
		boolean dataChanged = false;
		// With no playlist or no cache service there is nothing to sync, so the list is reported
		// as unchanged.
		if ((audio.playlist == null) || (audio.audioCacheService == null))
		{
			return Boolean.valueOf(dataChanged);
		} // end if

		// Storage state is read once per pass, so every track in this run is judged against the
		// same snapshot.
		boolean storageAvailable = DeviceState.isStorageAvailable();
		boolean downloadAllowed = DeviceState.isDownloadAllowed();
		if (audio.audioService != null)
		{
			// check if the assigned playlist is whatever is playing
			boolean isCurrentListPlaylist = audio.playlist.isSamePlaylist(
				audio.audioService.getPlaylist());

			// the current track only counts when this is the active list
			AudioItem nowPlaying = isCurrentListPlaylist ?
				audio.audioService.getCurrentItem() : AudioItem.empty();
				
			// loop through all the tracks
			int trackCount = audio.playlist.size();
			// The cancel check runs before each track, so a cancelled pass stops between tracks
			// and leaves earlier changes in place.
			for ( int i=0; (i < trackCount) && (!isCancelled());  i++) {
				// grab the track and check to make sure it returns okay
				AudioItem item = audio.playlist.getItem(i);
				if (item == null)
				{
					// nothing to do if track not found
					continue;
				} // end if
				// The same key is used for every cache service call on this track.
				String key  = item.getUri();

				// check if the track is the one currently playing
				boolean trackOnStage = item.isSameAs(nowPlaying);

				// only tracks with a cache entry have their cache state checked
				if (audio.audioCacheService.hasItem(key))
				{
					// get the cache item for the filename
					CacheItem ci = audio.audioCacheService.getItem(key);

					// mark as unavailable unless storage is readable and the file is cached
					if (ci.isAvailable() && !(storageAvailable && audio.isTrackCached(key)))
					{
						// Availability is cleared unless storage is readable and the track's file is
						// cached.
						audio.audioCacheService.setAvailable(key, false);
						dataChanged = true;
					} // end if

					// The state is read from the entry fetched above, so it does not include the
					// availability change just made.
					CacheState status = ci.getState();
					// A queued entry starts a download only when the flag is set, the track needs
					// one and its source is not local; otherwise the queued state is left alone.
					if (downloadAllowed && (status == CacheState.QUEUED))
					{
						// only queue the download for files without local sources
						if (item.isCacheable() && !item.getType().isLocal())
						{
							// Starting a download does not set dataChanged, so it alone triggers
							// no redraw.
							audio.audioCacheService
								.download(item.getUri(), false, false);
						} // end if // isLocal
					} // end if
					else if (((status == CacheState.PLAYING) || (status == CacheState.STREAMING))
						&& (!isCurrentListPlaylist || !trackOnStage))
					{
						// a track that isn't on stage drops back to stopped
						audio.audioCacheService
							.setStatus(key, CacheState.STOPPED);
						// A playing or streaming mark on any track other than the on-stage one is
						// reset, so at most one row shows as active.
						dataChanged = true;
					} // end else
				} // end if // hasItem

				// the on-stage track takes its status from the playback service
				if (isCurrentListPlaylist && trackOnStage)
				{
					// This runs after the cache checks, so the on-stage track's status from the
					// service replaces any STOPPED set above; when the service is neither playing
					// nor paused, the status is left as it was.
					if (audio.audioService.isPlaying())
					{
						// check whether the item is being streamed or not
						CacheState status = audio.audioService.isStreaming()?
							CacheState.STREAMING : CacheState.PLAYING;
						audio.audioCacheService.setStatus(key, status);
						dataChanged = true;
					} // end if
					else  if (audio.audioService.isPaused())
					{
						audio.audioCacheService.setStatus(key, CacheState.PAUSED);
						dataChanged = true;
					} // end if // isPlaying
				} // end if // isCurrentListPlaylist
			} // end for // i
		} // end if // audioService
			else {
			// there's no playback service, so only the availability is checked

			// loop through all the tracks
			int trackCount = audio.playlist.size();
			// Without a playback service no track is on stage, so only availability is updated.
			for (int i=0; (i < trackCount) && !isCancelled();  i++)
			{
				// grab the track and check to make sure it returns okay
				AudioItem item = audio.playlist.getItem(i);
				if (item == null)
				{
					// nothing to do if track not found
					continue;
				} // end if
				String key  = item.getUri();

				// skip if there isn't a cache entry or it's already unavailable
				if (!audio.audioCacheService.hasItem(key) ||
					!audio.audioCacheService.getItem(key).isAvailable())
				{
					// Skipping entries that are already unavailable avoids writes that would mark
					// the list as changed for nothing.
					continue;
				} // end if

				// keep tracks whose file is cached while storage is readable
				if (storageAvailable && audio.isTrackCached(key))
				{
					continue;
				} // end if // isTrackCached

				audio.audioCacheService.setAvailable(key, false);
				dataChanged = true;
			} // end for // i
		} // end if // audioService

		// return the status flag
		return Boolean.valueOf(dataChanged);
	} // end doInBackground()
	
	
	/**
	 * Runs on the UI thread with the flag returned by doInBackground.
	 */
	protected final void onPostExecute(Object result)
	{
		// honor any cancellation request during previous step
		if (isCancelled())
		{
			// don't proceed if cancelled
			return;
		} // end if

		// forward any updates to the adapter only if necessary
		Boolean updateList = (Boolean)result;
		if (updateList.booleanValue())
		{
			// The cast assumes the list adapter is a BaseAdapter.
			BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
			if (adapter != null)
			{
				// notify change so the list will update its view
				adapter.notifyDataSetChanged();
			} // end if // adapter
		} // end if // updateList
	} // end onPostExecute()


	protected final void onCancelled()
	{
		// nothing to do
	} // end onCancelled()


} // end class
// -----------------------------------------------------------------------
