package fr.eldedex.corancomplet;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that syncs cache states with the playlist and the player; returns true when
 * something changed.
 */
final class CacheRefreshTask2 extends AsyncTask {

    Audio63072 audio;

    @Override
    protected final Object doInBackground(Object aobj[]){
        boolean flag = false;
        AudioItem audioitem;
        CacheState cachestate;
        int i;
        if(audio.playlist != null && audio.audioCacheService != null) {
            boolean flag2 = DeviceState.isStorageAvailable();
            boolean flag3 = DeviceState.isDownloadAllowed();
            if(audio.audioService != null) {
                boolean flag1 = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                // With another playlist playing, an empty item is used so no entry matches as the
                // current one.
                audioitem = !flag1 ? AudioItem.empty() : audio.audioService.getCurrentItem();
                int j = audio.playlist.size();
                // flag is still false here, so the loop starts at index 0.
                for(i = ((flag) ? 1 : 0); i < j && !isCancelled(); i++) {
                    AudioItem audioitem1 = audio.playlist.getItem(i);
                    if(audioitem1 != null) {
                        String s = audioitem1.getUri();
                        boolean flag5 = audioitem1.isSameAs(audioitem);
                        if(audio.audioCacheService.hasItem(s)) {
                            CacheItem cacheitem = audio.audioCacheService.getItem(s);
                            boolean flag6;
                            // An available entry stays available only while storage is readable
                            // and its file is cached; others always stay.
                            if(cacheitem.isAvailable())
                                flag6 = flag2 && audio.isTrackCached(s);
                            else
                                flag6 = true;
                            if(!flag6) {
                                audio.audioCacheService.setAvailable(s, false);
                                flag = true;
                            }
                            cachestate = cacheitem.getState();
                            // Queued cacheable items that are not local are re-requested, but
                            // only while downloads are allowed.
                            if(flag3 && cachestate == CacheState.QUEUED) {
                                if(audioitem1.isCacheable() && !audioitem1.getType().isLocal()) {
                                    audio.audioCacheService.download(audioitem1.getUri(), false, false);
                                }
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag1 || !flag5)) {
                                audio.audioCacheService.setStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // Only the current entry of the active playlist gets a live state; a
                        // stopped player changes nothing.
                        if(flag1 && flag5) {
                            if(audio.audioService.isPlaying()) {
                                if(audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(s, CacheState.STREAMING);
                                    flag = true;
                                } else {
                                    audio.audioCacheService.setStatus(s, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else
                            if(audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(s, CacheState.PAUSED);
                                flag = true;
                            }
                        }
                    }
                }

            } else {
                // With no player bound, only cache availability is checked and no playback state
                // is touched.
                int k = audio.playlist.size();
                for(i = ((flag) ? 1 : 0); i < k && !isCancelled(); i++) {
                    AudioItem audioitem2 = audio.playlist.getItem(i);
                    if(audioitem2 != null) {
                        String s1 = audioitem2.getUri();
                        if(audio.audioCacheService.hasItem(s1)) {
                            boolean cleaned;
                            if(!audio.audioCacheService.getItem(s1).isAvailable())
                                cleaned = true;
                            else
                                cleaned = flag2 && audio.isTrackCached(s1);
                            if(!cleaned) {
                                audio.audioCacheService.setAvailable(s1, false);
                                flag = true;
                            }
                        }
                    }
                }

            }
        }
        // The result tells onPostExecute whether the list needs redrawing.
        return Boolean.valueOf(flag);
    }

    @Override
    protected final void onCancelled(){
    }

    @Override
    protected final void onPostExecute(Object obj){
        // Cancelled runs or runs with no changes skip the redraw.
        if(!isCancelled() && ((Boolean)obj).booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
