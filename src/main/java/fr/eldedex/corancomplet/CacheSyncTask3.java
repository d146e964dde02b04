/*
 * Off the UI thread, checks each playlist item's cache entry against storage and, when a player
 * service is bound, against what that service is playing, then refreshes the list on the UI thread
 * if any entry changed. doInBackground returns a Boolean, and onPostExecute unboxes it. The audio
 * field is not assigned here, so it must be set before the task runs. A missing playlist or cache
 * service makes the whole pass a no-op that reports no change.
 */
package fr.eldedex.corancomplet;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask {
	Audio48019 audio;

	@Override
	protected final Object doInBackground(Object[] p1) {
		boolean changed;
		if(audio.playlist == null || audio.audioCacheService == null) {
			if(audio.playlist != null) {
				@SuppressWarnings("unused") 
				AudioCacheService audioCacheService = audio.audioCacheService;
			}
			changed = false;
		}
		else {
			boolean storageAvailable = DeviceState.isStorageAvailable();
			boolean downloadAllowed = DeviceState.isDownloadAllowed();
			changed = false;
			if(audio.audioService != null) {
				boolean matchingList = audio.playlist.isSamePlaylist(
						audio.audioService.getPlaylist());

				// lastPlayed comes from the service only when both sides hold the same playlist;
				// otherwise AudioItem.empty() takes its place.
				AudioItem lastPlayed = matchingList
						? audio.audioService.getCurrentItem()
						: AudioItem.empty();
						
						int n = audio.playlist.size();
						
						for(int i = 0; i < n; i++) {
							if(this.isCancelled()) {
								break;
							}
							
							AudioItem item = audio.playlist.getItem(i);
							if(item == null) {
								continue;
							}
							
							String keys = item.getUri();
							boolean isCurrent = item.isSameAs(lastPlayed);
							
							if(audio.audioCacheService.hasItem(keys)) {
								CacheItem ci = audio.audioCacheService.getItem(keys);
								
								// Availability is cleared unless the cached file is readable.
								if(ci.isAvailable() && !(storageAvailable && audio.isCachedFile(keys))) {
									audio.audioCacheService.setAvailable(keys, false);
									changed = true;
								}
								
								// queued, playing, streaming, paused
								CacheState state = ci.getState();
								
								// A queued entry is downloaded only when downloads are allowed,
								// the item is cacheable and its type is not local. A playing or
								// streaming entry that is not the service's current item is reset
								// to STOPPED.
								if(downloadAllowed && state == CacheState.QUEUED) {
									if(item.isCacheable()) {
										if(!item.getType().isLocal()) {
											audio.audioCacheService.download(item.getUri(), false, false);
										}
									}
								}
								else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && 
										(!matchingList || !isCurrent)) {
									audio.audioCacheService.setStatus(keys, CacheState.STOPPED);
									changed = true;
								}
							}
							
							// The service's current item then gets STREAMING, PLAYING or PAUSED
							// from the live player state. A stopped player leaves the status as
							// set above.
							if(matchingList && isCurrent) {
								if(audio.audioService.isPlaying()) {
									if(audio.audioService.isStreaming()) {
										audio.audioCacheService.setStatus(keys, CacheState.STREAMING);
										changed = true;
									}
									else {
										audio.audioCacheService.setStatus(keys, CacheState.PLAYING);
										changed = true;
									}
								}
								else if(audio.audioService.isPaused()) {
									audio.audioCacheService.setStatus(keys, CacheState.PAUSED);
									changed = true;
								}
							}
						}
						
			}	
			else {
				// Without a player service, only availability is rechecked: no status is changed
				// and no download is started.
				int npl = audio.playlist.size();
				
				changed = false;
				
				for(int idx = 0; idx < npl; idx++) {
					if(this.isCancelled()) {
						break;
					}
					
					AudioItem item = audio.playlist.getItem(idx);
					if(item == null) {
						continue;
					}
					
					String keys = item.getUri();
					
					if(audio.audioCacheService.hasItem(keys) &&  
						audio.audioCacheService.getItem(keys).isAvailable()) {
						if(!(storageAvailable && audio.isCachedFile(keys))) {
							audio.audioCacheService.setAvailable(keys, false);
							changed = true;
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
	protected final void onPostExecute(Object p1) {
		boolean changed = ((Boolean)p1).booleanValue();
		// A cancelled task skips the refresh even when entries changed, and a null adapter skips
		// notifyDataSetChanged.
		if(!this.isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();

			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
