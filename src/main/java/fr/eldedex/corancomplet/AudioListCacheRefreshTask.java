/*
 * Background pass for the Audio47545 list that syncs each entry's cache record with storage and
 * the player, then refreshes the list on the UI thread if any record was written. It drops
 * availability for missing files, starts queued remote downloads, and leaves only the player's
 * current item marked playing, streaming or paused.
 */
package fr.eldedex.corancomplet;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioListCacheRefreshTask extends AsyncTask
{
	@Override
	protected final Object doInBackground(Object[] args)
	{
		boolean updated = false;
		
		// Nothing is done without both a playlist and a cache service; the result is then false.
		if (activity.playlist != null && activity.cacheService != null)
		{
			// Read once per run; later changes to storage or download permission apply on the next
			// run.
			boolean storageAvailable = DeviceState.isStorageAvailable();
			boolean downloadAllowed = DeviceState.isDownloadAllowed();
			
			if (activity.audioService != null)
			{
				Playlist activePlaylist = activity.audioService.getPlaylist();
				boolean isActivePlaylist = activity.playlist.isSamePlaylist(activePlaylist);
				// If this is not the playing playlist, isActivePlaylist stays false and no entry
				// gets a play state below.
				AudioItem activePlaylistItem = isActivePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
				
				// Stops between entries when cancelled; onPostExecute then skips the refresh.
				for (int i = 0, max = activity.playlist.size(); i < max && !isCancelled(); i++)
				{
					AudioItem entry = activity.playlist.getItem(i);
					
					if (entry == null)
					{
						continue;
					}
					
					String uri = entry.getUri();
					boolean activeItem = entry.isSameAs(activePlaylistItem);
					
					if (activity.cacheService.hasItem(uri))
					{
						CacheItem cacheItem = activity.cacheService.getItem(uri);
						
						// For example, a file deleted from storage makes hasCachedFile false, so
						// an entry marked available is flagged unavailable and updated becomes
						// true.
						if (cacheItem.isAvailable() && !(storageAvailable && activity.hasCachedFile(uri)))
						{
							activity.cacheService.setAvailable(uri, false);
							updated = true;
						}
						
						CacheState state = cacheItem.getState();
						
						// Queued downloads are started only for remote entries whose source is
						// not local.
						if (downloadAllowed && state == CacheState.QUEUED)
						{
							if (entry.isCacheable() && !entry.getType().isLocal())
							{
								activity.cacheService.download(entry.getUri(), false, false);
							}
						}
						else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isActivePlaylist || !activeItem))
						{
							// Stale playing or streaming marks on anything other than the current
							// item fall back to STOPPED.
							activity.cacheService.setStatus(uri, CacheState.STOPPED);
							updated = true;
						}
					}
					
					// Applied even without a cache record; a player neither playing nor paused
					// leaves the status alone, and updated is set on each write so playback
					// refreshes the list every run.
					if (isActivePlaylist && activeItem)
					{
						if (activity.audioService.isPlaying())
						{
							if (activity.audioService.isStreaming())
							{
								activity.cacheService.setStatus(uri, CacheState.STREAMING);
								updated = true;
							}
							else
							{
								activity.cacheService.setStatus(uri, CacheState.PLAYING);
								updated = true;
							}
						}
						else if (activity.audioService.isPaused())
						{
							activity.cacheService.setStatus(uri, CacheState.PAUSED);
							updated = true;
						}
					}
				}
			}
			else
			{
				// With no player bound only the availability check runs.
				for (int i = 0, max = activity.playlist.size(); i < max && !isCancelled(); i++)
				{
					AudioItem entry = activity.playlist.getItem(i);
					
					if (entry == null)
					{
						continue;
					}
					
					String uri = entry.getUri();
					
					if (activity.cacheService.hasItem(uri))
					{
						CacheItem cacheItem = activity.cacheService.getItem(uri);
						
						if (cacheItem.isAvailable() && !(storageAvailable && activity.hasCachedFile(uri)))
						{
							activity.cacheService.setAvailable(uri, false);
							updated = true;
						}
					}
				}
			}
		}
		
		return Boolean.valueOf(updated);
	}
	
	@Override
	protected final void onCancelled() {}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean updated = (Boolean)result;
		
		// Skips the refresh after cancellation or when no record changed.
		if (!isCancelled() && updated)
		{
			BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
			
			if (listAdapter != null)
			{
				listAdapter.notifyDataSetChanged();
			}
		}
		
		return;
	}
	
	/**
	 * Has to be assigned before execute; the task reads it without checking for null.
	 */
	Audio47545 activity;
}
