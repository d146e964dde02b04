package fr.eldedex.corancomplet;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache entries for each playlist item into line with the player state off the UI
 * thread. The result is true when any entry changed, so the list is redrawn only then.
 */
final class CacheSyncTask3 extends AsyncTask {
	Audio48019 audio;

	@Override
	protected final Object doInBackground(Object[] p1) {
		boolean flag1;
		// Without a playlist or a cache service there is nothing to sync, so the result is false.
		if(audio.playlist == null || audio.audioCacheService == null) {
			if(audio.playlist != null) {
				@SuppressWarnings("unused") 
				AudioCacheService audioCacheService = audio.audioCacheService;
			}
			flag1 = false;
		}
		else {
			boolean storageAvailable = DeviceState.isStorageAvailable();
			boolean downloadAllowed = DeviceState.isDownloadAllowed();
			flag1 = false;
			if(audio.audioService != null) {
				boolean matchingList = audio.playlist.isSamePlaylist(
						audio.audioService.getPlaylist());

				// When the service is playing another playlist, no item matches the last-played
				// one, so no item is marked as playing.
				AudioItem lastPlayed = matchingList
						? audio.audioService.getCurrentItem()
						: AudioItem.empty();
						
						int n = audio.playlist.size();
						
						for(int i = 0; i < n; i++) {
							// The loop checks for cancellation before each item so that a
							// cancelled sync stops early.
							if(this.isCancelled()) {
								break;
							}
							
							AudioItem item = audio.playlist.getItem(i);
							if(item == null) {
								continue;
							}
							
							String keys = item.getUri();
							boolean flag5 = item.isSameAs(lastPlayed);
							
							if(audio.audioCacheService.hasItem(keys)) {
								CacheItem ci = audio.audioCacheService.getItem(keys);
								
								// Availability is cleared unless the cached file is readable.
								if(ci.isAvailable() && !(storageAvailable && audio.isCachedFile(keys))) {
									audio.audioCacheService.setAvailable(keys, false);
									flag1 = true;
								}
								
								// queued, playing, streaming, paused
								CacheState state = ci.getState();
								
								// Queued items are downloaded only when downloads are allowed, the
								// item is downloadable and its source is remote.
								if(downloadAllowed && state == CacheState.QUEUED) {
									if(item.isCacheable()) {
										if(!item.getType().isLocal()) {
											audio.audioCacheService.download(item.getUri(), false, false);
										}
									}
								}
								else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && 
										(!matchingList || !flag5)) {
									audio.audioCacheService.setStatus(keys, CacheState.STOPPED);
									flag1 = true;
								}
							}
							
							// The current item then gets its live state: streaming, playing or
							// paused.
							if(matchingList && flag5) {
								if(audio.audioService.isPlaying()) {
									if(audio.audioService.isStreaming()) {
										audio.audioCacheService.setStatus(keys, CacheState.STREAMING);
										flag1 = true;
									}
									else {
										audio.audioCacheService.setStatus(keys, CacheState.PLAYING);
										flag1 = true;
									}
								}
								else if(audio.audioService.isPaused()) {
									audio.audioCacheService.setStatus(keys, CacheState.PAUSED);
									flag1 = true;
								}
							}
						}
						
			}	
			else {
				// With no player service connected, only availability is cleared; play states are
				// left untouched.
				int npl = audio.playlist.size();
				
				flag1 = false;
				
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
							flag1 = true;
						}
					}
				}
			}
		}

		return new Boolean(flag1);
	}

	@Override
	protected final void onCancelled() {
	}


	@Override
	protected final void onPostExecute(Object p1) {
		boolean flag = ((Boolean)p1).booleanValue();
		// The list is not refreshed after cancellation or when nothing changed.
		if(!this.isCancelled() && flag) {
			BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();

			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
