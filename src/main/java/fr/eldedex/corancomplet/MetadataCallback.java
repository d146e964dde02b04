/*
 * Fills the Audio63145 track-info fields from stream server statistics for an item, then swaps
 * dialog 3 for dialog 2. Title and description come from the item. With usable stream info, the
 * title gains the current song and a multi-line status text is built; otherwise that text is
 * empty. Artist, album and year are blank on every path here.
 */
package fr.eldedex.corancomplet;

final class MetadataCallback implements StreamInfoListener {

    final AudioItem item;

    MetadataCallback(Audio63145 audio63145, AudioItem audioItem){
        audio = audio63145;
        item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo){
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;
        // The != test compares identity, so only the instance returned by StreamInfo.empty() is
        // rejected, not an equal distinct object.
        if(streaminfo != null && streaminfo != StreamInfo.empty()) {
            String separator = System.getProperty("line.separator");
            // Example: item "Radio" with song "Track" gives "Radio", a blank line, then "Track".
            // An empty song title leaves just the item title.
            if(streaminfo.getSongTitle().length() > 0)
                audio.trackInfoTitle = item.getTitle() + separator + separator + streaminfo.getSongTitle();
            else
                audio.trackInfoTitle = item.getTitle();
            // Any non-zero status reads as online. The lines are status, current and unique
            // listeners, peak, maximum, then bitrate, joined by the platform line separator with
            // none after the last.
            audio.trackInfoShoutcast = (new StringBuilder())
                    .append(streaminfo.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(audio.getString(R.string.metadata_current_listeners, Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())))
                    .append(separator)
                    .append(audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streaminfo.getPeakListeners())))
                    .append(separator)
                    .append(audio.getString(R.string.metadata_max_listeners, Integer.valueOf(streaminfo.getMaxListeners())))
                    .append(separator)
                    .append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(streaminfo.getBitrate()))).toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.currentTask = null;
        audio.showDialog(2);
    }
    private final Audio63145 audio;
}
