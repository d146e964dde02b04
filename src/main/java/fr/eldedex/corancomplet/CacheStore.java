package fr.eldedex.corancomplet;

/**
 * The audio cache index, keyed by track uri. AudioCacheMap holds it; AudioCacheService forwards
 * to its map. The setters create the entry of an unknown uri.
 */
public interface CacheStore {
    CacheItem getItem(String fromUri);
    /** The folder that holds the cached audio files. */
    String getCacheFolder();
    /** One listener, told of every real state change; null removes it. */
    void setListener(CacheListener listener);
    /** Saves the play position, in milliseconds. */
    void setProgress(String fromUri, int progress);
    /**
     * Saves the position and the state in a single call.
     */
    void setProgressState(String fromUri, int progress, CacheState state);
    void setStatus(String fromUri, CacheState state);
    void setFilePath(String fromUri, String toPath);
    void setAvailable(String fromUri, boolean available);
    /**
     * Can be true while isCached is false: the entry exists, but its file is not believed present.
     */
    boolean hasItem(String fromUri);
    /** An entry whose file is believed present. */
    boolean isCached(String fromUri);
    CacheState getStatus(String fromUri);
    /** The stored path, or "" (never null). */
    String getFilePath(String fromUri);
    /** The file name for the uri, the same on every call. */
    String getLocalName(String fromUri);
    /** getCacheFolder() + "/" + getLocalName(fromUri). */
    String generatePath(String fromUri);
}
