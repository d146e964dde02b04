package fr.eldedex.corancomplet;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Same sync pass as CacheSyncTask5, written against Audio63207.
 */
final class CacheSyncTaskAlt extends AsyncTask
{
  /** Reference to the parent Audio activity. */
  Audio63207 audio;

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

		// Storage state is read once per pass, so every track is judged against the same snapshot.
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
			// The cancel check runs before each track; changes made before cancelling stay in
			// place.
			for ( int i=0; (i < trackCount) && (!isCancelled());  i++) {
				// grab the track and check to make sure it returns okay
				AudioItem item = audio.playlist.getItem(i);
				if (item == null)
				{
					// nothing to do if track not found
					continue;
				} // end if
				String key  = item.getUri();

				// check if the track is the one currently playing
				boolean trackOnStage = item.isSameAs(nowPlaying);

				// only tracks with a cache entry have their cache state checked
				if (audio.audioCacheService.hasItem(key))
				{
					// get the cache item for the filename
					CacheItem ci = audio.audioCacheService.getItem(key);

					// mark as unavailable unless storage is readable and the file is cached
					if (ci.isAvailable() && !(storageAvailable && audio.isCached(key)))
					{
						// Availability is cleared unless storage is readable and the track's file is
						// cached.
						audio.audioCacheService.setAvailable(key, false);
						dataChanged = true;
					} // end if

					// The state comes from the entry fetched earlier, so it does not include the
					// availability change above.
					CacheState status = ci.getState();
					// A queued entry downloads only when the flag is set, the track needs a
					// download and its source is not local.
					if (downloadAllowed && (status == CacheState.QUEUED))
					{
						// only queue the download for files without local sources
						if (item.isCacheable() && !item.getType().isLocal())
						{
							// Starting a download does not set dataChanged.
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
						// A playing or streaming mark on a track that is not on stage is reset, so
						// at most one row stays active.
						dataChanged = true;
					} // end else
				} // end if // hasItem

				// the on-stage track takes its status from the playback service
				if (isCurrentListPlaylist && trackOnStage)
				{
					// This runs after the cache checks, so the service's status replaces any
					// STOPPED set above; when the service is idle, the status is left as it was.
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
			// Without a playback service only availability is updated.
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
					// Entries that are missing or already unavailable are skipped, so no redraw is
					// triggered without a change.
					continue;
				} // end if

				// keep tracks whose file is cached while storage is readable
				if (storageAvailable && audio.isCached(key))
				{
					continue;
				} // end if // isCached

				audio.audioCacheService.setAvailable(key, false);
				dataChanged = true;
			} // end for // i
		} // end if // audioService

		// return the status flag
		return Boolean.valueOf(dataChanged);
	} // end doInBackground()
	
	
	/**
	 * Runs on the UI thread and redraws only when the pass changed something.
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
