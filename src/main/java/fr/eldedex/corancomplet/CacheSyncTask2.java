/*
 * Walks Audio47907's playlist off the UI thread and reconciles each cache entry with storage
 * availability and with what the audio service is playing. doInBackground returns a Boolean for
 * whether any entry was written. onPostExecute refreshes the list adapter only when that is true
 * and the task was not cancelled.
 */
package fr.eldedex.corancomplet;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Syncs the cache states of the playlist items with storage and the current playback state.
final class CacheSyncTask2 extends AsyncTask {
	/**
	 * Must be assigned before execute; it is read in both doInBackground and onPostExecute without
	 * a null check.
	 */
	Audio47907 audio;

	
	
	@Override
	protected final Object doInBackground(Object params[]) {
		 boolean changed = false;
		// With no playlist or no cache service, nothing is scanned and the result is false.
		if ((audio.playlist == null) || (audio.audioCacheService == null))
			changed = false;
		else{
			// Storage and download permission are sampled once, so all items in one run see the
			// same values.
			boolean storageAvailable = DeviceState.isStorageAvailable();
          boolean  downloadAllowed = DeviceState.isDownloadAllowed();
			if (audio.audioService != null) {
				// A different service playlist means no item can be current; AudioItem.empty() is
				// then used for the comparison.
				boolean isCurrentPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				AudioItem currentItem = isCurrentPlaylist ? audio.audioService
						.getCurrentItem() : AudioItem.empty();
				int count = audio.playlist.size();
				changed = false;
				// Cancellation ends the scan before the next item is read.
				for (int i = 0; i < count
						&& !isCancelled(); i++) {
					AudioItem audioitem = audio.playlist.getItem(i);
					if (audioitem != null) {
						String url = audioitem.getUri();
						boolean isCurrentItem = audioitem.isSameAs(currentItem);
						if (audio.audioCacheService.hasItem(url)) {
							CacheItem cacheitem = audio.audioCacheService
									.getItem(url);
							// Availability is cleared when storage is gone or the isTrackCached
							// check fails for the url.
							if (cacheitem.isAvailable()
									&& (!storageAvailable || !audio.isTrackCached(url))) {
								audio.audioCacheService.setAvailable(url, false);
								changed = true;
							}
							CacheState cachestate = cacheitem.getState();
							// Only QUEUED entries of cacheable, non-local items start a download,
							// and only when downloads are allowed.
							if (downloadAllowed && cachestate == CacheState.QUEUED) {
								if (audioitem.isCacheable() && !audioitem.getType().isLocal())
									audio.audioCacheService.download(
											audioitem.getUri(), false, false);
							} else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
									&& (!isCurrentPlaylist || !isCurrentItem)) {
								// A leftover PLAYING or STREAMING status on an item that is not
								// current becomes STOPPED.
								audio.audioCacheService.setStatus(url,
										CacheState.STOPPED);
								changed = true;
							}
						}
						// The playing item'url status is written even without a prior cache entry.
						if (isCurrentPlaylist && isCurrentItem)
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.audioCacheService.setStatus(url,
											CacheState.STREAMING);
									changed = true;
								} else {
									audio.audioCacheService.setStatus(url,
											CacheState.PLAYING);
									changed = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.audioCacheService.setStatus(url,
										CacheState.PAUSED);
								changed = true;
							}
					}
				}

			} else {
				// Without a bound audio service, only availability is corrected and statuses are
				// left as they are.
				int count = audio.playlist.size();
				changed = false;
				for (int j = 0; j < count
						&& !isCancelled(); j++) {
					AudioItem audioitem = audio.playlist.getItem(j);
					if (audioitem != null) {
						String url = audioitem.getUri();
						if (audio.audioCacheService.hasItem(url)) {
							CacheItem cacheitem = audio.audioCacheService
									.getItem(url);
							if (cacheitem.isAvailable() && (!storageAvailable || !audio.isTrackCached(url))) {
								audio.audioCacheService.setAvailable(url, false);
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
	protected final void onCancelled() {
	}

	
	@Override
	protected final void onPostExecute(Object obj) {
		Boolean result = (Boolean) obj;
		// The Boolean is unboxed here; the adapter is refreshed only for a reported change on a
		// run that was not cancelled.
		if (!isCancelled() && result.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

}
