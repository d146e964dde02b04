/*
 * Builds Audio48019's track-info dialog from stream info for one item. It drops dialog 3, composes
 * the title and a status block of online state, listener counts and bitrate, blanks the other
 * fields, and shows dialog 2. With no info, only the item title is used.
 */
package fr.eldedex.corancomplet;

final class StreamInfoCallback22 implements StreamInfoListener {
    final Audio48019 audio;
    final AudioItem item;

    StreamInfoCallback22(Audio48019 act, AudioItem audioitem) {
        audio = act;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo) {
        audio.removeDialog(3);
        audio.pendingTrackItem = null;
        // A null result or the instance from StreamInfo.empty() (identity check) is treated as no
        // info, and the shoutcast text is then blank.
        if (streaminfo == null || streaminfo == StreamInfo.empty()) {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            StringBuilder stringbuilder = new StringBuilder();
            String separator = System.getProperty("line.separator");
            // The song title is added only when non-empty, separated from the item title by two
            // line separators.
            if (streaminfo.getSongTitle().length() > 0) {
                stringbuilder.append(item.getTitle()).append(separator).append(separator)
                        .append(streaminfo.getSongTitle());
                audio.trackInfoTitle = stringbuilder.toString();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // Resetting the length lets the same builder collect the status lines.
            stringbuilder.setLength(0);
            // A status of zero reads as offline; any other value reads as online.
            if (streaminfo.getStatus() != 0) {
                String online = audio.getString(R.string.metadata_status_online);
                stringbuilder.append(online).append(separator);
            } else {
                String offline = audio
                        .getString(R.string.metadata_status_offline);
                stringbuilder.append(offline).append(separator);
            }
            // The current-listeners text is formatted from two values, current listeners and
            // unique listeners, in that order.
            Object[] currentArgs = new Object[2];
            currentArgs[0] = Integer.valueOf(streaminfo.getCurrentListeners());
            currentArgs[1] = Integer.valueOf(streaminfo.getUniqueListeners());
            String currentListeners = audio.getString(
                    R.string.metadata_current_listeners, currentArgs);
            stringbuilder.append(currentListeners).append(separator);
            Object[] peakArgs = new Object[1];
            peakArgs[0] = Integer.valueOf(streaminfo.getPeakListeners());
            String peakListeners = audio.getString(
                    R.string.metadata_peak_listeners, peakArgs);
            stringbuilder.append(peakListeners).append(separator);
            Object[] maxArgs = new Object[1];
            maxArgs[0] = Integer.valueOf(streaminfo.getMaxListeners());
            String maxListeners = audio.getString(R.string.metadata_max_listeners,
                    maxArgs);
            stringbuilder.append(maxListeners).append(separator);
            Object[] bitrateArgs = new Object[1];
            bitrateArgs[0] = Integer.valueOf(streaminfo.getBitrate());
            String bitrate = audio.getString(R.string.metadata_bitrate,
                    bitrateArgs);
            // Bitrate closes the block without a trailing separator, giving five lines in all.
            stringbuilder.append(bitrate);
            audio.trackInfoShoutcast = stringbuilder.toString();
        }
        // Streams carry no artist, album or year, so those fields are blanked.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // trackLoadTask and pendingTrackItem are both cleared, so no load is left pending when
        // dialog 2 opens.
        audio.trackLoadTask = null;
        audio.showDialog(2);
    }
}
