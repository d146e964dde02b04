/*
 * Runs on a background thread for one Audio47596 screen, walking its playlist and bringing each
 * item's availability and play state in the screen's audio cache service into line, then
 * refreshing the list adapter on the UI thread when anything changed. With no audio service bound,
 * the pass only clears availability of entries whose file is no longer cached or whose storage is
 * gone. With a service bound, it also starts queued downloads and sets the current item to
 * playing, streaming or paused. Cancelling stops the loop between items and suppresses the
 * refresh.
 */
package fr.eldedex.corancomplet;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that brings the cache service's per-item flags in line with
 * storage and playback state. The result is a Boolean telling the UI thread whether any cache
 * entry changed.
 */
final class AltCacheSyncTask extends AsyncTask {
   /**
    * The screen whose playlist, services and adapter the task reads and updates; every step
    * dereferences it, so it must be set before execute.
    */
   Audio47596 activity;

   protected final void onCancelled() {
   }

   protected final void onPostExecute(Object result) {
      Boolean modified = (Boolean)result;
      // A cancelled task or a pass that changed nothing leaves the list as it is.
      if(!this.isCancelled() && modified.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }

   protected final Object doInBackground(Object[] args) {
      boolean available = false;
      boolean changed = false;
      // A missing playlist or cache service ends the pass with false, so onPostExecute refreshes
      // nothing.
      if(this.activity.playlist == null || this.activity.audioCacheService == null) {
         changed = false;
         if(this.activity.playlist == null) {
            return Boolean.valueOf(false);
         }

         if(this.activity.audioCacheService == null) {
            return Boolean.valueOf(false);
         }
      }

      // Both device checks are read once before the loop, so every item in this pass is judged
      // against the same values.
      boolean storageAvailable = DeviceState.isStorageAvailable();
      boolean downloadAllowed = DeviceState.isDownloadAllowed();

      int count;
      String uri;
      boolean isCurrentPlaylist;
      AudioItem localCurrentAudio;
      if(this.activity.audioService != null) {
         // When the service plays a different playlist, AudioItem.empty() is used as the current
         // item for the comparisons below.
         isCurrentPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
         if(isCurrentPlaylist) {
            localCurrentAudio = this.activity.audioService.getCurrentItem();
         } else {
            localCurrentAudio = AudioItem.empty();
         }

         count = this.activity.playlist.size();

         // isCancelled is checked before each item, so a cancel leaves the remaining items
         // untouched and keeps the changes already made.
         for(int index = 0; index < count && !this.isCancelled(); ++index) {
            AudioItem item = this.activity.playlist.getItem(index);
            if(item != null) {
               uri = item.getUri();
               // This flag counts only together with isCurrentPlaylist; the two decide below
               // whether a playing or streaming state is kept.
               boolean isCurrentItem = item.isSameAs(localCurrentAudio);
               CacheItem cacheItem;
               CacheState state;
               if(this.activity.audioCacheService.hasItem(uri)) {
                  cacheItem = this.activity.audioCacheService.getItem(uri);
                  if(cacheItem.isAvailable()) {
                     // An available entry stays available only while storage is available and
                     // the file is cached; otherwise it is marked unavailable.
                     available = storageAvailable && this.activity.isCached(uri);
                     if(!available && !available) {
                        this.activity.audioCacheService.setAvailable(uri, false);
                        changed = true;
                     }
                  }

                  state = cacheItem.getState();
                  // When downloads are allowed, a queued downloadable item starts its download here.
                  if(downloadAllowed && state == CacheState.QUEUED) {
                     if(item.isCacheable() && !item.getType().isLocal()) {
                        this.activity.audioCacheService.download(item.getUri(), false, false);
                     }
                  } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                     // A PLAYING or STREAMING entry that is not the current item of the service's
                     // playlist is reset to STOPPED.
                     this.activity.audioCacheService.setStatus(uri, CacheState.STOPPED);
                     changed = true;
                  }
               }

               // The current item's state follows the service without a hasItem check, and each
               // such write marks the pass as changed, so the list refreshes on every run while
               // the item plays or is paused.
               if(isCurrentPlaylist) {
                  if(isCurrentItem && this.activity.audioService.isPlaying()) {
                     // While playing, STREAMING is chosen over PLAYING when the service reports
                     // streaming.
                     if(this.activity.audioService.isStreaming()) {
                        this.activity.audioCacheService.setStatus(uri, CacheState.STREAMING);
                        changed = true;
                     } else {
                        this.activity.audioCacheService.setStatus(uri, CacheState.PLAYING);
                        changed = true;
                     }
                  } else if(isCurrentItem && this.activity.audioService.isPaused()) {
                     // A current item that is neither playing nor paused keeps whatever state the
                     // cache already had.
                     this.activity.audioCacheService.setStatus(uri, CacheState.PAUSED);
                     changed = true;
                  }
               }
            }
         }
      } else {
         // With no bound service, play states and queued downloads are left as they are.
         count = this.activity.playlist.size();

         for(int index = 0; index < count && !this.isCancelled(); ++index) {
            localCurrentAudio = this.activity.playlist.getItem(index);
            if(localCurrentAudio != null) {
               uri = localCurrentAudio.getUri();
               if(this.activity.audioCacheService.hasItem(uri)) {
                  CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                  if(cacheItem.isAvailable()) {
                     available = storageAvailable && this.activity.isCached(uri);
                     if(!available && !available) {
                        this.activity.audioCacheService.setAvailable(uri, false);
                        changed = true;
                     }
                  }
               }
            }
         }
      }

      // True when at least one setAvailable or setStatus call was made, even one that wrote a
      // value the entry already had.
      return Boolean.valueOf(changed);
   }
}
