/*
 * Scans Audio47809's playlist in the background and brings each item's cache entry in line with
 * storage and the playback state. doInBackground returns a Boolean that tells whether any entry
 * was written. onPostExecute runs on the UI thread and refreshes the list adapter only when that
 * Boolean is true and the task was not cancelled.
 */
package fr.eldedex.corancomplet;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Syncs the cache states of the playlist items with storage and the current playback state.
final class CacheRefreshTask extends AsyncTask {
    /**
     * Set by the caller before the task runs; doInBackground dereferences it without a check.
     */
    Audio47809 audio;

   
    @Override
    protected final Object doInBackground(Object[] params) {
       // Set to true by any availability or status write, and returned as the task's result.
       boolean changed = false;
       if (audio.playlist == null || audio.audioCacheService == null) {
            changed = false;
            if (audio.playlist != null) {
                changed = false;
            }
        } else {
            // Both device checks are read once per run, so every item is judged against the same
            // values.
            boolean storageAvailable = DeviceState.isStorageAvailable();
            boolean downloadAllowed = DeviceState.isDownloadAllowed();
            // With the audio service bound, entries are also matched against what it is playing.
            // Without it, only availability is checked, in the else branch.
            if (audio.audioService != null) {
                boolean isCurrentPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                // When the service holds another playlist, items are compared with
                // AudioItem.empty(), and isCurrentPlaylist alone already blocks the status writes
                // below.
                AudioItem currentItem = isCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = audio.playlist.size();
                changed = false;
                // Cancellation is checked before each item, so a cancel stops the scan between
                // items.
                for (int i = 0;i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if (audio.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(url);
                            // An entry marked available is cleared when storage is gone or the
                            // isTrackCached check fails for its url.
                            if (cacheItem.isAvailable() && (!storageAvailable || !audio.isTrackCached(url))) {
                                audio.audioCacheService.setAvailable(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued entry starts a download only when downloads are allowed and
                            // the item is cacheable and not local; both flags are passed as false.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLocal()) {
                                    audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                audio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's status comes from the live player state, even without
                        // a prior cache entry. When the player is neither playing nor paused,
                        // nothing is written. Each write sets changed even if the status was
                        // already the same, so the adapter is refreshed on every pass while
                        // something plays.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }else {
                // Without a bound service, only stale availability flags are cleared and playback
                // statuses are not touched.
                int count = audio.playlist.size();
                changed = false;
                for (int j = 0;j < count && !isCancelled(); j++) {
                    AudioItem item = audio.playlist.getItem(j);
                    if (item != null) {
                        String itemPath = item.getUri();
                        if (audio.audioCacheService.hasItem(itemPath)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(itemPath);
                            if (cacheItem.isAvailable() && (!storageAvailable || !audio.isTrackCached(itemPath))) {
                                audio.audioCacheService.setAvailable(itemPath, false);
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
        // A cancelled run skips the refresh; otherwise the adapter is notified only when a change
        // was reported.
        Boolean result = (Boolean)obj;
        if(!isCancelled() && result) {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
