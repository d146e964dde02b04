package fr.eldedex.corancomplet;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that makes cache states match the files on storage and the
 * service's playback state; returns true when any state changed.
 */
final class CacheRefreshTask3 extends AsyncTask {

	CacheRefreshTask3() {
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		boolean flag = false;
		// Without a playlist or cache service, nothing is checked and false is returned.
		if (activity.playlist != null && activity.audioCacheService != null) {
			boolean flag1 = DeviceState.isStorageAvailable();
			boolean flag2 = DeviceState.isDownloadAllowed();
			if (activity.audioService != null) {
				// Only when the service plays this same playlist is its current item matched;
				// otherwise AudioItem.empty() should match no entry.
				boolean flag3 = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				AudioItem audioitem = flag3 ? activity.audioService.getCurrentItem() : AudioItem.empty();
				int i = activity.playlist.size();
				int j = 0;
				do {
					if (j >= i)
						break;
					if (isCancelled())
						break;
					AudioItem audioitem1 = activity.playlist.getItem(j);
					if (audioitem1 != null) {
						String s = audioitem1.getUri();
						boolean flag4 = audioitem1.isSameAs(audioitem);
						if (activity.audioCacheService.hasItem(s)) {
							CacheItem cacheitem = activity.audioCacheService.getItem(s);
							boolean flag5 = cacheitem.isAvailable();
							if (flag5) {
								boolean flag7 = false;
								// An item marked cached is flagged unavailable when storage is not
								// ready or its file is gone.
								if (flag1) {
									boolean flag8 = activity.isFileCached(s);
									flag7 = false;
									if (flag8) {
										flag7 = true;
									}
								}
								if (!flag7) {
									activity.audioCacheService.setAvailable(s, false);
									flag = true;
								}
							}
							CacheState cachestate = cacheitem.getState();
							// Queued remote items are downloaded only while online; local sources
							// are never downloaded.
							if (flag2 && cachestate == CacheState.QUEUED) {
								if (audioitem1.isCacheable() && !audioitem1.getType().isLocal())
									activity.audioCacheService.download(audioitem1.getUri(), false, false);
							} else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4)) {
								activity.audioCacheService.setStatus(s, CacheState.STOPPED);
								flag = true;
							}
						}
						// The current item's state is then set from the service, after the stop
						// pass above, so it wins.
						if (flag3 && flag4) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setStatus(s, CacheState.STREAMING);
									flag = true;
								} else {
									activity.audioCacheService.setStatus(s, CacheState.PLAYING);
									flag = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setStatus(s, CacheState.PAUSED);
								flag = true;
							}
						}
					}
					j++;
				} while (true);
			} else {
				int k = activity.playlist.size();
				int l = 0;
				do {
					if (l >= k)
						break;
					if (isCancelled())
						break;
					AudioItem audioitem2 = activity.playlist.getItem(l);
					if (audioitem2 != null) {
						String s1 = audioitem2.getUri();
						if (activity.audioCacheService.hasItem(s1) && activity.audioCacheService.getItem(s1).isAvailable()) {
							boolean flag11 = false;
							if (flag1) {
								boolean flag12 = activity.isFileCached(s1);
								flag11 = false;
								if (flag12) {
									flag11 = true;
								}
							}
							if (!flag11) {
								activity.audioCacheService.setAvailable(s1, false);
								flag = true;
							}
						}
					}
					l++;
				} while (true);
			}
		} else {
			if (activity.playlist != null) {
				AudioCacheService audiocacheservice = activity.audioCacheService;
			}
		}
		return Boolean.valueOf(flag);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean boolean1 = (Boolean) obj;
		// The list is redrawn only for an uncancelled pass that changed something.
		if (!isCancelled() && boolean1.booleanValue() == true) {
			BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
			if (baseadapter != null)
				baseadapter.notifyDataSetChanged();
		}
	}

	Audio63242 activity;

}
