/*
 * Brings the cache service's per-item records in line with the activity's playlist and playback,
 * working on a background thread. doInBackground walks each playlist item. It marks cached entries
 * unavailable when their file no longer checks out, starts queued downloads, and sets items to
 * playing, streaming, paused or stopped. It returns whether any record changed, and onPostExecute
 * redraws the list only when that flag is true.
 */
package fr.eldedex.corancomplet;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask<Object, Object, Object> {
	/**
	 * The constructor does not set this field, so it must be assigned before execute: both
	 * doInBackground and onPostExecute dereference it.
	 */
	Audio63061 activity;

	CacheSyncTask4()
	{
	}

	@Override
	protected final Object doInBackground(Object params[])
	{
		boolean changed;
		if(activity.playlist == null || activity.audioCacheService == null) {
			changed = false;
		} else {
			boolean storageAvailable = DeviceState.isStorageAvailable();
			boolean downloadAllowed = DeviceState.isDownloadAllowed();
			if(activity.audioService != null)
			{
				// Playback state is matched against the real current item only when the service
				// plays this same playlist. Otherwise AudioItem.empty() is used in the comparison
				// below.
				boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				AudioItem currentItem;
				if(samePlaylist)
					currentItem = activity.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();
				int count = activity.playlist.size();
				changed = false;
				// The loop checks for cancellation before each item. Records changed before the
				// check stay changed in the service.
				for(int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem audioitem = activity.playlist.getItem(i);
					if(audioitem == null)
						continue;
					String name = audioitem.getUri();
					boolean isCurrent = audioitem.isSameAs(currentItem);
					// Only items the cache service already knows are checked for availability and
					// state. Unknown items skip straight to the playback check.
					if(activity.audioCacheService.hasItem(name))
					{
						CacheItem cacheitem = activity.audioCacheService.getItem(name);
						if(cacheitem.isAvailable())
						{
							// With storage unreadable, cached items are always marked unavailable;
							// otherwise isCached decides.
							boolean keep = storageAvailable && activity.isCached(name);
							if(!keep)
							{
								activity.audioCacheService.setAvailable(name, false);
								changed = true;
							}
						}
						CacheState cachestate = cacheitem.getState();
						// When allowed, queued remote downloadable items start downloading.
						if(downloadAllowed && cachestate == CacheState.QUEUED)
						{
							if(audioitem.isCacheable() && !audioitem.getType().isLocal())
								activity.audioCacheService.download(audioitem.getUri(), false, false);
						} else
						if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
						{
							// An item still marked playing or streaming goes back to stopped
							// unless it is the current track of this same playlist.
							activity.audioCacheService.setStatus(name, CacheState.STOPPED);
							changed = true;
						}
					}
					// This runs after the stop check, so the current item's record is overwritten
					// with the live playback state. When the service is neither playing nor
					// paused, the record is left as it was.
					if(samePlaylist && isCurrent)
					{
						if(activity.audioService.isPlaying())
						{
							if(activity.audioService.isStreaming())
							{
								activity.audioCacheService.setStatus(name, CacheState.STREAMING);
								changed = true;
							} else
							{
								activity.audioCacheService.setStatus(name, CacheState.PLAYING);
								changed = true;
							}
						}  else
						if(activity.audioService.isPaused())
						{
							activity.audioCacheService.setStatus(name, CacheState.PAUSED);
							changed = true;
						}
					}
				}

			} else
			{
				// Without the audio service only availability is rechecked. Download and playback
				// states are not touched.
				int count = activity.playlist.size();
				changed = false;
				for(int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem audioitem = activity.playlist.getItem(i);
					if(audioitem != null)
					{
						String name = audioitem.getUri();
						if(activity.audioCacheService.hasItem(name) && activity.audioCacheService.getItem(name).isAvailable())
						{
							boolean keep = storageAvailable && activity.isCached(name);
							if(!keep)
							{
								activity.audioCacheService.setAvailable(name, false);
								changed = true;
							}
						}
					}
				}
			}
		}
		return Boolean.valueOf(changed);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		Boolean result = (Boolean)obj;
		if(!isCancelled())
		{
			boolean changed;
			if(result.booleanValue())
				changed = true;
			else
				changed = false;
			// The list is redrawn only when some record changed and the task was not cancelled.
			if(changed)
			{
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}
}
