package fr.eldedex.corancomplet;

/**
 * One entry of the audio cache, keyed by the track's uri: the path of its cached file, whether
 * that file is believed present, its state, and the saved play position in milliseconds.
 * AudioCacheMap writes the fields under its lock.
 */
public class CacheItem {
    final String uri;
    /**
     * The getters read without the lock; volatile makes them see the latest write.
     */
    volatile String filePath = "";
    volatile boolean available;
    volatile CacheState state = CacheState.NONE;
    /**
     * The saved play position in ms; 0 until something is saved.
     */
    volatile int progress;

    CacheItem(String uri) { this.uri = uri; }

    /** The entry of an unknown uri: NONE, not available, no path, position 0. */
    public static CacheItem empty() { return new CacheItem(""); }

    public boolean isAvailable() { return available; }

    public CacheState getState() { return state; }
}
