package fr.eldedex.corancomplet;

/** Receives a live stream's status on the main thread; StreamInfo.empty() when it can't be had. */
interface StreamInfoListener {
    /**
     * StreamInfoTask never passes null here; it sends the empty instance instead.
     */
    void onStreamInfo(StreamInfo info);
}
