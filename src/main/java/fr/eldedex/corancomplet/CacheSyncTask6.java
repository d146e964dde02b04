/*
 * Background pass for Audio74424 that reconciles the cache service's per-item records with the
 * playlist and the playback service, then has the list redrawn if anything changed. doInBackground
 * walks the playlist items off the UI thread, marking records unavailable when Audio74424.isCached
 * fails, starting allowed queued downloads and copying the player's state onto the current item,
 * and returns whether it wrote a record. onPostExecute, on the UI thread, redraws the adapter only
 * for a true result from an uncancelled task.
 */
package fr.eldedex.corancomplet;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6 extends AsyncTask {
   Audio74424 activity;

   protected final void onCancelled() {
   }

   protected final void onPostExecute(Object result) {
      Boolean modified = (Boolean)result;
      if(!this.isCancelled() && modified.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }

   protected final Object doInBackground(Object[] args) {
      boolean activeOnline = false;
      boolean needsCleanup = false;
      // If the playlist or the cache service is still null, the pass returns false at once and
      // writes nothing.
      if(this.activity.playlist == null || this.activity.audioCacheService == null) {
         needsCleanup = false;
         if(this.activity.playlist == null) {
            return Boolean.valueOf(false);
         }

         if(this.activity.audioCacheService == null) {
            return Boolean.valueOf(false);
         }
      }

      boolean localIsOnline = DeviceState.isStorageAvailable();
      boolean localIsWifi = DeviceState.isDownloadAllowed();

      int localCurrentAudioIndex;
      String localAudioKey;
      boolean localPlaylistActive;
      AudioItem localCurrentAudio;
      // Without a bound playback service only the availability check below runs, since the status
      // updates need the service's current item.
      if(this.activity.audioService != null) {
         localPlaylistActive = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
         if(localPlaylistActive) {
            localCurrentAudio = this.activity.audioService.getCurrentItem();
         } else {
            localCurrentAudio = AudioItem.empty();
         }

         localCurrentAudioIndex = this.activity.playlist.size();

         // Cancellation is checked before every item, so a cancel ends the loop between items.
         for(int localIsCurrentAudio = 0; localIsCurrentAudio < localCurrentAudioIndex && !this.isCancelled(); ++localIsCurrentAudio) {
            AudioItem localCache = this.activity.playlist.getItem(localIsCurrentAudio);
            if(localCache != null) {
               localAudioKey = localCache.getUri();
               // The item the service is on is protected, so its PLAYING or STREAMING status
               // survives the reset below; with another playlist in the service, items are
               // compared against AudioItem.empty().
               boolean localProtected = localCache.isSameAs(localCurrentAudio);
               CacheItem localItemCache1;
               CacheState localItemCacheState1;
               if(this.activity.audioCacheService.hasItem(localAudioKey)) {
                  localItemCache1 = this.activity.audioCacheService.getItem(localAudioKey);
                  if(localItemCache1.isAvailable()) {
                     activeOnline = localIsOnline && Audio74424.isCached(this.activity, localAudioKey);
                     // An available record becomes unavailable when
                     // DeviceState.isStorageAvailable() is false or isCached rejects the URI.
                     if(!activeOnline && !activeOnline) {
                        this.activity.audioCacheService.setAvailable(localAudioKey, false);
                        needsCleanup = true;
                     }
                  }

                  localItemCacheState1 = localItemCache1.getState();
                  // Downloads start only when DeviceState.isDownloadAllowed() is true and the item
                  // is cacheable and not of a local type.
                  if(localIsWifi && localItemCacheState1 == CacheState.QUEUED) {
                     if(localCache.isCacheable() && !localCache.getType().isLocal()) {
                        this.activity.audioCacheService.download(localCache.getUri(), false, false);
                     }
                  } else if((localItemCacheState1 == CacheState.PLAYING || localItemCacheState1 == CacheState.STREAMING) && (!localPlaylistActive || !localProtected)) {
                     this.activity.audioCacheService.setStatus(localAudioKey, CacheState.STOPPED);
                     needsCleanup = true;
                  }
               }

               // The current item's status then mirrors the player, STREAMING or PLAYING while
               // playing and PAUSED while paused; each such write sets the result true, so a
               // playing or paused current item makes every pass report a change.
               if(localPlaylistActive) {
                  if(localProtected && this.activity.audioService.isPlaying()) {
                     if(this.activity.audioService.isStreaming()) {
                        this.activity.audioCacheService.setStatus(localAudioKey, CacheState.STREAMING);
                        needsCleanup = true;
                     } else {
                        this.activity.audioCacheService.setStatus(localAudioKey, CacheState.PLAYING);
                        needsCleanup = true;
                     }
                  } else if(localProtected && this.activity.audioService.isPaused()) {
                     this.activity.audioCacheService.setStatus(localAudioKey, CacheState.PAUSED);
                     needsCleanup = true;
                  }
               }
            }
         }
      } else {
         localCurrentAudioIndex = this.activity.playlist.size();

         for(int index = 0; index < localCurrentAudioIndex && !this.isCancelled(); ++index) {
            localCurrentAudio = this.activity.playlist.getItem(index);
            if(localCurrentAudio != null) {
               localAudioKey = localCurrentAudio.getUri();
               if(this.activity.audioCacheService.hasItem(localAudioKey)) {
                  CacheItem localCacheItem = this.activity.audioCacheService.getItem(localAudioKey);
                  if(localCacheItem.isAvailable()) {
                     activeOnline = localIsOnline && Audio74424.isCached(this.activity, localAudioKey);
                     if(!activeOnline && !activeOnline) {
                        this.activity.audioCacheService.setAvailable(localAudioKey, false);
                        needsCleanup = true;
                     }
                  }
               }
            }
         }
      }

      return Boolean.valueOf(needsCleanup);
   }
}
