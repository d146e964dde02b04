package fr.eldedex.corancomplet;

/**
 * A delete of one cached file, asked by AudioCacheService: when FileDeleteTask is done, the entry
 * is marked unavailable and READY and DELETED is broadcast, or an ERROR tells why it failed.
 */
public class FileDeleteRequest {
    final AudioCacheService service;
    final String fromUri;
    final String toPath;

    public FileDeleteRequest(AudioCacheService service, String fromUri, String toPath) {
        this.service = service;
        this.fromUri = fromUri;
        this.toPath = toPath;
    }

    /**
     * Runs on the main thread. The entry is set to unavailable and READY before DELETED is sent,
     * so its state is already updated when receivers get the broadcast.
     */
    void onDeleted(boolean deleted) {
        if (deleted) {
            service.setAvailable(fromUri, false);
            service.setStatus(fromUri, CacheState.READY);
            service.broadcastDeleted(fromUri, toPath);
        } else {
            service.broadcastErrorMessage(fromUri, "Cannot delete " + toPath);
        }
    }
}
