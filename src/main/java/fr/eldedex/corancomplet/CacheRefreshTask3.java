/*
 * Background pass that brings the activity's cache entries in line with the playlist, the storage
 * and the playback service. doInBackground walks the playlist item by item and clears the
 * available flag of entries whose file is gone. When the service is bound, it also starts
 * downloads for queued entries, resets stale playing marks and marks the current item. It returns
 * whether anything changed, and onPostExecute then refreshes the list adapter. The activity field
 * must be set before execute, because the constructor leaves it null.
 */
package fr.eldedex.corancomplet;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {

	CacheRefreshTask3() {
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		boolean changed = false;
		if (activity.playlist != null && activity.audioCacheService != null) {
			// Storage and download permission are read once per pass, so a change during the pass
			// is seen only on the next run.
			boolean storageAvailable = DeviceState.isStorageAvailable();
			boolean downloadAllowed = DeviceState.isDownloadAllowed();
			if (activity.audioService != null) {
				// Only when the service plays this same playlist is its current item matched;
				// otherwise AudioItem.empty() should match no entry.
				boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
				int count = activity.playlist.size();
				int index = 0;
				// The pass stops at the end of the playlist, or as soon as the task is cancelled,
				// which is checked before each item.
				do {
					if (index >= count)
						break;
					if (isCancelled())
						break;
					AudioItem item = activity.playlist.getItem(index);
					if (item != null) {
						String uri = item.getUri();
						boolean isCurrentItem = item.isSameAs(currentItem);
						if (activity.audioCacheService.hasItem(uri)) {
							CacheItem cacheitem = activity.audioCacheService.getItem(uri);
							boolean available = cacheitem.isAvailable();
							if (available) {
								boolean stillAvailable = false;
								// Without storage, an available entry is always marked unavailable
								// even if its file exists; for example, storage off with a cached
								// file still sets available to false and changed to true.
								if (storageAvailable) {
									boolean fileCached = activity.isFileCached(uri);
									stillAvailable = false;
									if (fileCached) {
										stillAvailable = true;
									}
								}
								if (!stillAvailable) {
									activity.audioCacheService.setAvailable(uri, false);
									changed = true;
								}
							}
							CacheState cachestate = cacheitem.getState();
							// Queued entries download only when downloads are allowed and the item
							// is cacheable and not local; otherwise, a playing or streaming mark
							// on any entry other than the service's current item is reset to
							// stopped.
							if (downloadAllowed && cachestate == CacheState.QUEUED) {
								if (item.isCacheable() && !item.getType().isLocal())
									activity.audioCacheService.download(item.getUri(), false, false);
							} else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrentItem)) {
								activity.audioCacheService.setStatus(uri, CacheState.STOPPED);
								changed = true;
							}
						}
						// Runs whether or not the item has a cache entry; a service that is
						// neither playing nor paused leaves the status unchanged.
						if (samePlaylist && isCurrentItem) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setStatus(uri, CacheState.STREAMING);
									changed = true;
								} else {
									activity.audioCacheService.setStatus(uri, CacheState.PLAYING);
									changed = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setStatus(uri, CacheState.PAUSED);
								changed = true;
							}
						}
					}
					index++;
				} while (true);
			} else {
				// With no bound service, only availability is checked; statuses and downloads are
				// left alone.
				int count = activity.playlist.size();
				int index = 0;
				do {
					if (index >= count)
						break;
					if (isCancelled())
						break;
					AudioItem item = activity.playlist.getItem(index);
					if (item != null) {
						String uri = item.getUri();
						if (activity.audioCacheService.hasItem(uri) && activity.audioCacheService.getItem(uri).isAvailable()) {
							boolean stillAvailable = false;
							if (storageAvailable) {
								boolean fileCached = activity.isFileCached(uri);
								stillAvailable = false;
								if (fileCached) {
									stillAvailable = true;
								}
							}
							if (!stillAvailable) {
								activity.audioCacheService.setAvailable(uri, false);
								changed = true;
							}
						}
					}
					index++;
				} while (true);
			}
		} else {
			if (activity.playlist != null) {
				AudioCacheService audiocacheservice = activity.audioCacheService;
			}
		}
		return Boolean.valueOf(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// The adapter is refreshed only after a pass that changed something and was not cancelled.
		if (!isCancelled() && changed.booleanValue() == true) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	Audio63242 activity;

}
