/*
 * Runs a background pass that checks each playlist entry of Audio47585 against the audio cache
 * service and returns a Boolean telling whether any entry's cache state changed; onPostExecute
 * then refreshes the list adapter. Entries marked available are cleared when storage is
 * unavailable or the file is not cached. When the player service is connected, the pass also
 * starts downloads of queued entries, stops entries left playing or streaming, and marks the
 * current entry as streaming, playing or paused.
 */
package fr.eldedex.corancomplet;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
		
	/**
	 * Must be set before execute, because doInBackground dereferences it without a check.
	 */
	Audio47585 audio;
		
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean listContentChanged = false;
		
		// With no playlist or no cache service, nothing is scanned and false is returned.
		if (this.audio.playlist != null && this.audio.audioCacheService != null) {
			boolean storageAvailable = DeviceState.isStorageAvailable();
			boolean downloadAllowed = DeviceState.isDownloadAllowed();
			if (this.audio.audioService != null) {
				boolean isCurrentPlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
				AudioItem currentItem = isCurrentPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
				// Go through all items to check the cache
				// and look for the item currently playing
				int itemCount = this.audio.playlist.size();
				// isCancelled is checked for each item, so cancelling stops the scan between
				// items.
				for (int i = 0; i < itemCount && !isCancelled(); i++) {
					AudioItem item = this.audio.playlist.getItem(i);
					if (item != null) {
						String key = item.getUri();
						boolean isCurrentItem = item.isSameAs(currentItem);
						if (this.audio.audioCacheService.hasItem(key)) {
							CacheItem cacheItem = this.audio.audioCacheService.getItem(key);
							// Entries flagged as cached are cleared unless storage is available
							// and the cached file for the key exists.
							if (cacheItem.isAvailable() && !(storageAvailable && this.audio.isCached(key))) {
								this.audio.audioCacheService.setAvailable(key, false);
								listContentChanged = true;
							}
							// Queued items are started when downloads are allowed; playing items that are no longer current are stopped
							CacheState cacheState = cacheItem.getState();
							// Example: a QUEUED entry with downloads allowed goes to the else
							// branch and is downloaded if it is cacheable and not local. A QUEUED
							// entry with downloads disallowed enters this branch but is left
							// alone, since only PLAYING or STREAMING entries are stopped here.
							if (!downloadAllowed || (cacheState != CacheState.QUEUED)) {
								if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) &&
										(!isCurrentPlaylist || !isCurrentItem)) {
									this.audio.audioCacheService.setStatus(key, CacheState.STOPPED);
									listContentChanged = true;
								}
							}
							else if (item.isCacheable() && !item.getType().isLocal()) {
								this.audio.audioCacheService.download(item.getUri(), false, false);
							}
						}
						// Runs even when the key had no cache entry, and sets the status of the
						// item the service is on.
						if (isCurrentPlaylist && isCurrentItem) {
							if (this.audio.audioService.isPlaying()) {
								if (this.audio.audioService.isStreaming()) {
									this.audio.audioCacheService.setStatus(key, CacheState.STREAMING);
									listContentChanged = true;
								}
								else {
									this.audio.audioCacheService.setStatus(key, CacheState.PLAYING);
									listContentChanged = true;
								}
							}
							else if (this.audio.audioService.isPaused()) {
								this.audio.audioCacheService.setStatus(key, CacheState.PAUSED);
								listContentChanged = true;
							}
						}
					}
				}
			}
			else {
				int itemCount = this.audio.playlist.size();
				for (int i = 0; i < itemCount && !isCancelled(); i++) {
					AudioItem item = this.audio.playlist.getItem(i);
					if (item != null) {
						String key = item.getUri();
						if (this.audio.audioCacheService.hasItem(key)) {
							CacheItem cacheItem = this.audio.audioCacheService.getItem(key);
							if (cacheItem.isAvailable() && !(storageAvailable && this.audio.isCached(key))) {
								this.audio.audioCacheService.setAvailable(key, false);
								listContentChanged = true;
							}
						}
					}
				}									
			}
		}
		return Boolean.valueOf(listContentChanged);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean listContentChanged = (Boolean) result;
		// A cancelled task skips the adapter refresh even if entries changed.
		if (!isCancelled() && listContentChanged) {
			BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
