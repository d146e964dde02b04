package fr.eldedex.corancomplet;

/** Relays the index's state changes as AudioCache STATUS_CHANGE broadcasts of the service. */
public class CacheSyncListener implements CacheListener {
    private final AudioCacheService service;

    public CacheSyncListener(AudioCacheService service) { this.service = service; }

    @Override
    public void onStatusChanged(String fromUri, CacheState newState) { service.broadcastStatusChange(fromUri, newState); }
}
