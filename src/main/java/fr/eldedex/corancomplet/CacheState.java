package fr.eldedex.corancomplet;

/**
 * State of one cache entry. NONE: no entry. READY: idle (the file is there, or a delete found
 * none). QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR: a download's course, from
 * FileDownloader's broadcasts. PLAYING, STREAMING, PAUSED, STOPPED: the playback of the entry,
 * written by the screens' cache tasks. Stored and broadcast by name().
 */
public enum CacheState {
    /**
     * Values are stored and broadcast by name, so renaming a constant breaks existing data.
     */
    NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
