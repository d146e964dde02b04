/*
 * Fills the activity's track info fields from stream server statistics and then shows dialog 2,
 * after removing dialog 3. A reported song title is appended to the item title. Status, listeners,
 * peak, maximum and bitrate are formatted into one multi-line string. With no info only the item
 * title remains and the statistics are blank. Artist, album and year are cleared, the description
 * comes from the item, and scrolling restarts at the top.
 */
package fr.eldedex.corancomplet;

final class StreamInfoCallback5
implements StreamInfoListener {
    final Audio63042 audio;
    final AudioItem item;

    StreamInfoCallback5(Audio63042 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        this.audio.removeDialog(3);
        this.audio.pendingTrackInfoItem = null;
        // Null and the empty instance both mean no information; the empty instance is compared by
        // reference.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String separator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // Example: item title Radio and song title Track give Radio, two line separators,
                // then Track.
                this.audio.trackInfoTitle = this.item.getTitle() + separator + separator + streamInfo.getSongTitle();
            } else {
                this.audio.trackInfoTitle = this.item.getTitle();
            }
            // A nonzero status reads as online and zero as offline; the listeners line takes both
            // the current and the unique count.
            this.audio.trackInfoShoutcast = new StringBuilder()
                    .append(streamInfo.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline)).append(separator)
                    .append(audio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()),
                    Integer.valueOf(streamInfo.getUniqueListeners()))).append(separator)
                    .append(audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners()))).append(separator)
                    .append(audio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners()))).append(separator)
                    .append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()))).toString();
        } else {
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        }
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // Clearing infoTask marks the fetch as done, so a later dialog cancel has no task to stop.
        this.audio.infoTask = null;
        this.audio.showDialog(2);
    }
}
