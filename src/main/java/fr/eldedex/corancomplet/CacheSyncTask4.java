package fr.eldedex.corancomplet;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles cache entries with network state and the current playback,
 * refreshing the list when anything changed.
 */
final class CacheSyncTask4 extends AsyncTask<Object, Object, Object> {
	/**
	 * Must be assigned before execute, since the constructor leaves it null.
	 */
	Audio63061 activity;

	CacheSyncTask4()
	{
	}

	@Override
	protected final Object doInBackground(Object params[])
	{
		boolean changed;
		// Without a playlist or cache service, nothing changes.
		if(activity.playlist == null || activity.cacheService == null) {
			changed = false;
		} else {
			boolean networkAvailable = NetworkUtils.isNetworkAvailable();
			boolean wifi = NetworkUtils.isWifi();
			if(activity.audioService != null)
			{
				// The current item is only meaningful when the service plays this playlist;
				// otherwise an empty item matches nothing.
				boolean samePlaylist = activity.playlist.contains(activity.audioService.getPlaylist());
				AudioItem currentItem;
				if(samePlaylist)
					currentItem = activity.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();
				int count = activity.playlist.size();
				changed = false;
				// The loop checks isCancelled each step, so cancellation stops it partway through.
				for(int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem audioitem = activity.playlist.getItem(i);
					if(audioitem == null)
						continue;
					String name = audioitem.getName();
					boolean isCurrent = audioitem.isSameAs(currentItem);
					if(activity.cacheService.hasItem(name))
					{
						CacheItem cacheitem = activity.cacheService.getItem(name);
						if(cacheitem.isAvailable())
						{
							// Offline, cached items are always marked unavailable; online,
							// shouldKeepCache decides.
							boolean keep = networkAvailable && Audio63061.shouldKeepCache(activity, name);
							if(!keep)
							{
								activity.cacheService.setAvailable(name, false);
								changed = true;
							}
						}
						CacheState cachestate = cacheitem.getState();
						// On wifi, queued remote downloadable items start downloading.
						if(wifi && cachestate == CacheState.QUEUED)
						{
							if(audioitem.isDownloadable() && !audioitem.getSource().isLocal())
								activity.cacheService.download(audioitem.getName(), false, false);
						} else
						if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
						{
							activity.cacheService.setStatus(name, CacheState.STOPPED);
							changed = true;
						}
					}
					// The current item's state is rewritten from the live service on every pass.
					if(samePlaylist && isCurrent)
					{
						if(activity.audioService.isPlaying())
						{
							if(activity.audioService.isStreaming())
							{
								activity.cacheService.setStatus(name, CacheState.STREAMING);
								changed = true;
							} else
							{
								activity.cacheService.setStatus(name, CacheState.PLAYING);
								changed = true;
							}
						}  else
						if(activity.audioService.isPaused())
						{
							activity.cacheService.setStatus(name, CacheState.PAUSED);
							changed = true;
						}
					}
				}

			} else
			{
				// With no audio service, only availability is reconciled.
				int count = activity.playlist.size();
				changed = false;
				for(int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem audioitem = activity.playlist.getItem(i);
					if(audioitem != null)
					{
						String name = audioitem.getName();
						if(activity.cacheService.hasItem(name) && activity.cacheService.getItem(name).isAvailable())
						{
							boolean keep = networkAvailable && Audio63061.shouldKeepCache(activity, name);
							if(!keep)
							{
								activity.cacheService.setAvailable(name, false);
								changed = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		Boolean result = (Boolean)obj;
		// A cancelled task never touches the adapter.
		if(!isCancelled())
		{
			boolean changed;
			if(result.booleanValue())
				changed = true;
			else
				changed = false;
			if(changed)
			{
				BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
				if(baseadapter != null)
					baseadapter.notifyDataSetChanged();
			}
		}
	}
}
