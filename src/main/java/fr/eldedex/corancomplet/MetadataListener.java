package fr.eldedex.corancomplet;

/** Receives a track's tags on the main thread; the value may be null or TrackMetadata.empty(). */
interface MetadataListener {
    /**
     * Implementations must accept a null value as well as empty metadata.
     */
    void onMetadataLoaded(TrackMetadata metadata);
}
