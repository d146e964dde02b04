package fr.eldedex.corancomplet;

import android.os.Environment;

/**
 * The state of the storage that holds the cached audio files (external storage).
 */
public final class DeviceState {
    private DeviceState() { }

    /** Cached files can be read: the storage is mounted, read-only or not. */
    public static boolean isStorageAvailable() {
        // The state is read fresh on each call, so a change of storage shows at once.
        String state = Environment.getExternalStorageState();
        // Read-only storage still lets cached files play, but not be downloaded or deleted.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** Files can be downloaded and deleted: the storage is mounted for writing. */
    public static boolean isDownloadAllowed() { return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()); }
}
