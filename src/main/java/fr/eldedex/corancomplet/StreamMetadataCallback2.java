/*
 * Fills the activity's track info fields from a stream's metadata and opens info dialog 2, after
 * closing dialog 3 and clearing the pending item and loader. With metadata, the title gains the
 * song title and a status block is built. With null or the empty marker, only the item title shows
 * and the block is empty.
 */
package fr.eldedex.corancomplet;

final class StreamMetadataCallback2 implements StreamInfoListener {

    StreamMetadataCallback2(Audio70524 activity, AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo) {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        // Comparing with StreamInfo.empty() by reference treats that shared instance as no
        // metadata.
        if (streaminfo != null && streaminfo != StreamInfo.empty()) {
            String lineEnd = System.getProperty("line.separator");
            boolean online;
            String status;
            Object listenerCounts[];
            // A non-empty song title goes after a blank line: item title, line end, line end, then
            // the song.
            if (streaminfo.getSongTitle().length() > 0)
                activity.trackInfoTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(lineEnd).append(lineEnd).append(streaminfo.getSongTitle()).toString();
            else
                activity.trackInfoTitle = item.getTitle();
			// Any nonzero status counts as online.
			if (streaminfo.getStatus() != 0) {
                online = true;
            } else {
                online = false;
            }
            if (online) {
                status = activity.getString(R.string.metadata_status_online);
            } else {
                status = activity.getString(R.string.metadata_status_offline);
            }
            listenerCounts = new Object[2];
            listenerCounts[0] = Integer.valueOf(streaminfo.getCurrentListeners());
            listenerCounts[1] = Integer.valueOf(streaminfo.getUniqueListeners());
            // Builds status, current and unique listeners, peak, max and bitrate lines, joined
            // with the system line separator.
            activity.trackInfoShoutcast = (new StringBuilder(String.valueOf(status))).append(lineEnd).append(activity.getString(R.string.metadata_current_listeners, listenerCounts)).append(lineEnd).append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
                    Integer.valueOf(streaminfo.getPeakListeners())
            })).append(lineEnd).append(activity.getString(R.string.metadata_max_listeners, new Object[] {
                    Integer.valueOf(streaminfo.getMaxListeners())
            })).append(lineEnd).append(activity.getString(R.string.metadata_bitrate, new Object[] {
                    Integer.valueOf(streaminfo.getBitrate())
            })).toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared for streams, and the scroll position is reset
        // so the dialog opens at the top.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoLoader = null;
        activity.showDialog(2);
    }

    private final Audio70524 activity;
    private final AudioItem item;

}
