/*
 * Reconciles the cache records of the owning activity's playlist with device state and the
 * playback service, off the UI thread. doInBackground walks each playlist item by its URI and
 * marks a record unavailable when its file can't be read. It starts downloads for queued records
 * and rewrites play states so only the service's current item shows as playing, streaming or
 * paused. It returns whether any record changed, and onPostExecute then makes the list adapter
 * redraw. A cancel stops the loop before the next item and skips the redraw.
 */
package fr.eldedex.corancomplet;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class BackgroundTask extends AsyncTask {
    /**
     * Owning activity, assigned by the caller before execute and read from the worker thread;
     * without it doInBackground throws NullPointerException.
     */
    Audio62989 audio;

    @Override
    protected final Object doInBackground(Object[] objectArray) {
        boolean changed;
        // Without a playlist or a bound cache service there is nothing to reconcile, and the task
        // reports no change.
        if (this.audio.playlist != null && this.audio.audioCacheService != null) {
            // Both device checks are taken once before the loop, so every item is judged against
            // the same snapshot.
            boolean storageAvailable = DeviceState.isStorageAvailable();
            boolean downloadAllowed = DeviceState.isDownloadAllowed();
            if (this.audio.audioService != null) {
                boolean samePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                // When the service plays another playlist, the empty item is used as the current
                // one, and isCurrent is also gated by samePlaylist below.
                AudioItem currentItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.audio.playlist.size();
                changed = false;
                for (int index = 0; index < count && !this.isCancelled(); index++) {
                    AudioItem audioItem = this.audio.playlist.getItem(index);
                    if (audioItem != null) {
                        String key = audioItem.getUri();
                        boolean isCurrent = audioItem.isSameAs(currentItem);
                        if (this.audio.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(key);
                            // A downloaded entry is marked unavailable unless storage is readable
                            // and the file is cached.
                            if (cacheItem.isAvailable() && !(storageAvailable && this.audio.isCachedFile(key))) {
                                this.audio.audioCacheService.setAvailable(key, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Queued entries download only if downloads are allowed, the
                            // item is streamable and its source is not local.
                            if (downloadAllowed && cacheState == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getType().isLocal()) {
                                    this.audio.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                // A record still marked playing or streaming is stopped when its
                                // item is not the service's current one, for example after the
                                // track advanced or another playlist took over.
                                this.audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's record follows the live player: streaming or playing
                        // while it plays, paused when paused. changed is set on each such pass
                        // even if the status was already the same, so the list redraws every run
                        // while a track is active.
                        if (samePlaylist && isCurrent) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without the playback service only availability is checked; play states are left
                // as they are.
                int count = this.audio.playlist.size();
                changed = false;
                for (int index = 0; index < count && !this.isCancelled(); index++) {
                    AudioItem audioItem = this.audio.playlist.getItem(index);
                    if (audioItem != null) {
                        String key = audioItem.getUri();
                        if (this.audio.audioCacheService.hasItem(key) && this.audio.audioCacheService.getItem(key).isAvailable() && !(storageAvailable && this.audio.isCachedFile(key))) {
                            this.audio.audioCacheService.setAvailable(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (this.audio.playlist != null) {
                AudioCacheService audioCacheService = this.audio.audioCacheService;
            }
            changed = false;
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object object) {
        // The Boolean returned by doInBackground arrives here on the UI thread;
        // notifyDataSetChanged makes the list rebind its rows to the updated records.
        Boolean changed = (Boolean)object;
        if (!this.isCancelled() && changed.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter)this.audio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
