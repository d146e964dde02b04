/*
 * Receives a stream's info for one AudioItem, fills the Audio47809 track-info fields from it, then
 * replaces dialog 3 with dialog 2. When info is present, the title gains the current song below
 * the item's title. The shoutcast text then lists the online status, listeners, peak, maximum and
 * bitrate, one per line. When info is missing, it falls back to the item's title and an empty
 * shoutcast text. Artist, album and year are always blank, and the scroll offset restarts at 0.
 */
package fr.eldedex.corancomplet;

final class AudioStreamInfoCallback implements StreamInfoListener {
    final Audio47809 audio;
    final AudioItem item;

    AudioStreamInfoCallback(Audio47809 act, AudioItem audioitem) {
        audio = act;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo) {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        // A null result and the exact object StreamInfo.empty() returns are both treated as "no
        // info".
        if (streaminfo == null || streaminfo == StreamInfo.empty()) {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            StringBuilder stringbuilder = new StringBuilder();
            // Two separators leave a blank line between the item's title and the song, as in
            // "Radio", a blank line, then "Song".
            String separator = System.getProperty("line.separator");
            if (streaminfo.getSongTitle().length() > 0) {
                stringbuilder.append(item.getTitle()).append(separator).append(separator)
                        .append(streaminfo.getSongTitle());
                audio.trackInfoTitle = stringbuilder.toString();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // The same builder is reused for the shoutcast text, so it must be emptied first or
            // the title would leak into it.
            stringbuilder.setLength(0);
            // Any non-zero status counts as online, and only zero counts as offline.
            if (streaminfo.getStatus() != 0) {
                String online = audio.getString(R.string.metadata_status_online);
                stringbuilder.append(online).append(separator);
            } else {
                String offline = audio
                        .getString(R.string.metadata_status_offline);
                stringbuilder.append(offline).append(separator);
            }
            // The current-listeners string takes two arguments in this order: current listeners,
            // then unique listeners.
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
            // No separator follows the bitrate, so the text has no trailing empty line.
            stringbuilder.append(bitrate);
            audio.trackInfoShoutcast = stringbuilder.toString();
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.loadTask = null;
        audio.showDialog(2);
    }
}
