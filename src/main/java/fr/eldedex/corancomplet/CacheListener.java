package fr.eldedex.corancomplet;

/** Told by the cache index when an entry's state really changes. */
public interface CacheListener {
    /**
     * fromUri is the entry's key; newState is the state after the change.
     */
    void onStatusChanged(String fromUri, CacheState newState);
}
