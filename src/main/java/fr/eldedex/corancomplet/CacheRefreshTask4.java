/*
 * Runs a background pass that keeps the owning activity's playlist cache records in line with
 * storage and the player. Each item is looked up by URI. A record is marked unavailable when
 * storage is unreadable or the file is not cached, queued records are sent to download when
 * allowed, and stale playing or streaming states become stopped. The current item of a shared
 * playlist then gets the player's live state. The returned flag tells onPostExecute whether the
 * list adapter must redraw; cancelling stops the loop between items.
 */
package fr.eldedex.corancomplet;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4
extends AsyncTask {
    /**
     * Must be assigned before execute; doInBackground reads it on the worker thread.
     */
    Audio63042 audio;

    @Override
    protected final Object doInBackground(Object[] objectArray) {
        boolean changed;
        // With no playlist or no cache service bound the pass is skipped and false is returned.
        if (this.audio.playlist != null && this.audio.audioCacheService != null) {
            // Storage and download permission are sampled once, so all items in one pass see the
            // same values.
            boolean storageAvailable = DeviceState.isStorageAvailable();
            boolean downloadAllowed = DeviceState.isDownloadAllowed();
            if (this.audio.audioService != null) {
                boolean samePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                // If the service is playing a different playlist, the empty item is taken as
                // current, and samePlaylist also guards every use of isCurrent.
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
                            // A downloaded entry becomes unavailable unless storage is readable and
                            // the file is cached.
                            if (cacheItem.isAvailable() && !(storageAvailable && this.audio.isCached(key))) {
                                this.audio.audioCacheService.setAvailable(key, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Queued entries download only when downloads are allowed, for streamable
                            // items whose source is not local.
                            if (downloadAllowed && cacheState == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getType().isLocal()) {
                                    this.audio.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                // Only the service's current item of the same playlist may keep a
                                // playing or streaming state; any other such record is reset to
                                // stopped.
                                this.audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Sets the current item's record from the player: streaming or playing
                        // while playing, paused when paused, otherwise untouched. This marks a
                        // change on each pass while the player is active, even when the state did
                        // not differ.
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
                // With no playback service bound, only file availability is rechecked and play
                // states stay unchanged.
                int count = this.audio.playlist.size();
                changed = false;
                for (int index = 0; index < count && !this.isCancelled(); index++) {
                    AudioItem audioItem = this.audio.playlist.getItem(index);
                    if (audioItem != null) {
                        String key = audioItem.getUri();
                        if (this.audio.audioCacheService.hasItem(key) && this.audio.audioCacheService.getItem(key).isAvailable() && !(storageAvailable && this.audio.isCached(key))) {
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
        // Runs on the UI thread with the flag from doInBackground; a true flag makes the adapter's
        // list refresh its rows.
        Boolean changed = (Boolean)object;
        if (!this.isCancelled() && changed.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter)this.audio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
