/*
 * Walks the Audio63072 playlist in the background and reconciles each item's cache entry with
 * storage, download permission and the playback service's current state. It returns whether any
 * entry changed. onPostExecute asks the list adapter to redraw only for a true result from an
 * uncancelled run. Without a playback service, only availability is rechecked. The audio field
 * must be set before execute, because nothing in the class assigns it and doInBackground
 * dereferences it at once.
 */
package fr.eldedex.corancomplet;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {

    Audio63072 audio;

    @Override
    protected final Object doInBackground(Object params[]){
        boolean changed = false;
        AudioItem currentItem;
        CacheState cachestate;
        int i;
        if(audio.playlist != null && audio.audioCacheService != null) {
            // Both device checks are read once per run, so a change during the loop is seen only
            // on the next run.
            boolean storageAvailable = DeviceState.isStorageAvailable();
            boolean downloadAllowed = DeviceState.isDownloadAllowed();
            if(audio.audioService != null) {
                boolean samePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                // When the playlists differ, the current item is AudioItem.empty(). Its comparison
                // result never matters, because both later uses of isCurrentItem are combined with
                // samePlaylist.
                currentItem = !samePlaylist ? AudioItem.empty() : audio.audioService.getCurrentItem();
                int count = audio.playlist.size();
                // changed is still false here, so the loop starts at index 0.
                for(i = ((changed) ? 1 : 0); i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if(item != null) {
                        String uri = item.getUri();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if(audio.audioCacheService.hasItem(uri)) {
                            CacheItem cacheitem = audio.audioCacheService.getItem(uri);
                            boolean stillAvailable;
                            // An available entry stays available only while storage is readable
                            // and its file is cached; others always stay.
                            if(cacheitem.isAvailable())
                                stillAvailable = storageAvailable && audio.isTrackCached(uri);
                            else
                                stillAvailable = true;
                            // Marking an entry unavailable counts as a change, so the list redraws
                            // after the run.
                            if(!stillAvailable) {
                                audio.audioCacheService.setAvailable(uri, false);
                                changed = true;
                            }
                            cachestate = cacheitem.getState();
                            // Queued cacheable items that are not local are re-requested, but
                            // only while downloads are allowed.
                            if(downloadAllowed && cachestate == CacheState.QUEUED) {
                                if(item.isCacheable() && !item.getType().isLocal()) {
                                    audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrentItem)) {
                                audio.audioCacheService.setStatus(uri, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's status is set even when it has no existing cache
                        // entry. Playing wins over paused, and streaming picks STREAMING over
                        // PLAYING. Example: the current item is streaming but its entry says
                        // PLAYING. The block above leaves it alone because it is current, and this
                        // block sets STREAMING. Every such set marks a change, so each run returns
                        // true while the service plays or pauses.
                        if(samePlaylist && isCurrentItem) {
                            if(audio.audioService.isPlaying()) {
                                if(audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(uri, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.audioCacheService.setStatus(uri, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(uri, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else {
                // With no playback service, statuses are left alone and only availability is
                // rechecked by the same rule. changed is still false here, so this loop also
                // starts at index 0.
                int count = audio.playlist.size();
                for(i = ((changed) ? 1 : 0); i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if(item != null) {
                        String uri = item.getUri();
                        if(audio.audioCacheService.hasItem(uri)) {
                            boolean stillAvailable;
                            if(!audio.audioCacheService.getItem(uri).isAvailable())
                                stillAvailable = true;
                            else
                                stillAvailable = storageAvailable && audio.isTrackCached(uri);
                            if(!stillAvailable) {
                                audio.audioCacheService.setAvailable(uri, false);
                                changed = true;
                            }
                        }
                    }
                }

            }
        }
        // A null playlist or cache service returns false, so nothing is redrawn.
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled(){
    }

    @Override
    protected final void onPostExecute(Object result){
        // The result is cast from Object because the raw AsyncTask type carries no generic result
        // type.
        if(!isCancelled() && ((Boolean)result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
