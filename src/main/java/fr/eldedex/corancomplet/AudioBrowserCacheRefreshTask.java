/*
 * Reconciles each playlist entry's cache record with the device and the player on a background
 * thread, then refreshes the list once on the UI thread if anything changed. doInBackground walks
 * the activity's playlist, clears availability where the cached file or storage is gone, starts
 * queued remote downloads, and rewrites play states so only the player's current item shows
 * playing, streaming or paused. It returns whether any record was written, and onPostExecute uses
 * that to call notifyDataSetChanged.
 */
package fr.eldedex.corancomplet;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioBrowserCacheRefreshTask extends AsyncTask
{
    @Override
    protected final Object doInBackground(Object[] args)
    {
        boolean updated = false;

        // With no playlist or no cache service there is nothing to reconcile, so the task returns
        // false and the list is left alone.
        if (activity.playlist != null && activity.audioCacheService != null)
        {
            // Storage and download state are read once per run, so a change during the loop takes
            // effect only on the next run.
            boolean storageAvailable = DeviceState.isStorageAvailable();
            boolean downloadAllowed = DeviceState.isDownloadAllowed();

            if (activity.audioService != null)
            {
                Playlist activePlaylist = activity.audioService.getPlaylist();
                boolean isActivePlaylist = activity.playlist.isSamePlaylist(activePlaylist);
                // When the playlists differ, isActivePlaylist is false, so every play-state write
                // below is skipped whatever activeItem turns out to be.
                AudioItem activePlaylistItem = isActivePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                // isCancelled is checked on each step so a cancelled task stops early; its partial
                // result is then not applied by onPostExecute.
                for (int i = 0, max = activity.playlist.size(); i < max && !isCancelled(); i++)
                {
                    AudioItem entry = activity.playlist.getItem(i);

                    if (entry == null)
                    {
                        continue;
                    }

                    String uri = entry.getUri();
                    boolean activeItem = entry.isSameAs(activePlaylistItem);

                    if (activity.audioCacheService.hasItem(uri))
                    {
                        CacheItem cacheItem = activity.audioCacheService.getItem(uri);

                        // Availability is cleared when storage is unavailable or the file is not
                        // cached; for example, with storage unavailable every entry still marked
                        // available is flagged false and updated becomes true.
                        if (cacheItem.isAvailable() && !(storageAvailable && activity.isCached(uri)))
                        {
                            activity.audioCacheService.setAvailable(uri, false);
                            updated = true;
                        }

                        CacheState state = cacheItem.getState();

                        // When downloads are allowed, queued entries are never marked stopped; only
                        // remote, non-local ones are started.
                        if (downloadAllowed && state == CacheState.QUEUED)
                        {
                            // Local sources are left queued, since only remote downloads are
                            // started.
                            if (entry.isCacheable() && !entry.getType().isLocal())
                            {
                                // Nothing here changes the QUEUED state, so download is requested
                                // again on every run while the entry stays queued.
                                activity.audioCacheService.download(entry.getUri(), false, false);
                            }
                        }
                        else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isActivePlaylist || !activeItem))
                        {
                            // A PLAYING or STREAMING entry that is not the player's current item
                            // in this playlist is reset to STOPPED, for example the previous track
                            // after the player moved on.
                            activity.audioCacheService.setStatus(uri, CacheState.STOPPED);
                            updated = true;
                        }
                    }

                    // Runs even when the entry has no cache record. Streaming while playing gives
                    // STREAMING, plain playing gives PLAYING, paused gives PAUSED, and a player in
                    // none of these leaves the status as it was; updated is set even if the status
                    // already matched, so each run during playback refreshes the list.
                    if (isActivePlaylist && activeItem)
                    {
                        if (activity.audioService.isPlaying())
                        {
                            if (activity.audioService.isStreaming())
                            {
                                activity.audioCacheService.setStatus(uri, CacheState.STREAMING);
                                updated = true;
                            }
                            else
                            {
                                activity.audioCacheService.setStatus(uri, CacheState.PLAYING);
                                updated = true;
                            }
                        }
                        else if (activity.audioService.isPaused())
                        {
                            activity.audioCacheService.setStatus(uri, CacheState.PAUSED);
                            updated = true;
                        }
                    }
                }
            }
            else
            {
                // Without a player connection only availability is reconciled; play states and
                // queued downloads wait for a run with the service present.
                for (int i = 0, max = activity.playlist.size(); i < max && !isCancelled(); i++)
                {
                    AudioItem entry = activity.playlist.getItem(i);

                    if (entry == null)
                    {
                        continue;
                    }

                    String uri = entry.getUri();

                    if (activity.audioCacheService.hasItem(uri))
                    {
                        CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                        if (cacheItem.isAvailable() && !(storageAvailable && activity.isCached(uri)))
                        {
                            activity.audioCacheService.setAvailable(uri, false);
                            updated = true;
                        }
                    }
                }
            }
        }

        return Boolean.valueOf(updated);
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean updated = (Boolean)result;

        // A cancelled run never refreshes the adapter; doInBackground always returns a non-null
        // Boolean, so unboxing it here cannot meet null.
        if (!isCancelled() && updated)
        {
            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();

            if (listAdapter != null)
            {
                listAdapter.notifyDataSetChanged();
            }
        }

        return;
    }

    /**
     * Must be assigned before execute, since doInBackground dereferences it without a null check.
     */
    Audio47574 activity;
}
