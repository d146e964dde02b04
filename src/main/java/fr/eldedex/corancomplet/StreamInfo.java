package fr.eldedex.corancomplet;

/** The status a live stream's server publishes: song, online status, listeners and bitrate. */
final class StreamInfo {
    /**
     * All counts are zero, the title is empty, and status 0 also reads as offline.
     */
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    /**
     * The fields are final, so the shared EMPTY instance cannot be changed by any holder.
     */
    private final int currentListeners, status, peakListeners, maxListeners, uniqueListeners, bitrate;
    private final String songTitle;

    StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /** The one shared instance for "no status"; callers compare by reference. */
    static StreamInfo empty() { return EMPTY; }

    String getSongTitle() { return songTitle; }
    /** Nonzero while the stream is online. */
    int getStatus() { return status; }
    int getCurrentListeners() { return currentListeners; }
    int getPeakListeners() { return peakListeners; }
    int getMaxListeners() { return maxListeners; }
    int getUniqueListeners() { return uniqueListeners; }
    /** In kbit/s. */
    int getBitrate() { return bitrate; }
}
