/*
 * Fills the track-info fields of Audio47545 from stream metadata for one audio item, then removes
 * dialog 3 and shows dialog 2. When real metadata is present, the title gets the song title after
 * a blank line, and a status block lists online state, listeners, peak, maximum and bitrate on
 * separate lines. A null StreamInfo, or the object returned by StreamInfo.empty(), leaves only the
 * item title and an empty status block. Artist, album and year are always cleared, the description
 * comes from the item, and the scroll position is reset.
 */
package fr.eldedex.corancomplet;

final class AudioInfoCallback implements StreamInfoListener {
  final AudioItem audioItem;
  final Audio47545 activity;

  AudioInfoCallback(Audio47545 activity, AudioItem audioItem) {
    this.activity = activity;
    this.audioItem = audioItem;
  }

  @Override
  public final void onStreamInfo(StreamInfo streamInfo) {
    activity.removeDialog(3);
    activity.pendingTrack = null;
    // The empty case is matched by reference against what StreamInfo.empty() returns, not by
    // content.
    if (streamInfo != null && streamInfo != StreamInfo.empty()) {
      String newline = System.getProperty("line.separator");
      if (streamInfo.getSongTitle().length() > 0) {
        // Example: item title "Surah" and song title "Al-Fatiha" give "Surah", two line
        // separators, then "Al-Fatiha".
        activity.trackInfoTitle = this.audioItem.getTitle() + newline + newline + streamInfo.getSongTitle();
      } else {
        activity.trackInfoTitle = this.audioItem.getTitle();
      }
      // Any non-zero status counts as online, and only 0 counts as offline.
      activity.trackInfoShoutcast = new StringBuilder()
              .append(streamInfo.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                      : activity.getString(R.string.metadata_status_offline)).append(newline)
              .append(activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())})).append(newline)
              .append(activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())})).append(newline)
              .append(activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())})).append(newline)
              .append(activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())})).toString();
    } else {
      activity.trackInfoTitle = this.audioItem.getTitle();
      activity.trackInfoShoutcast = "";
    }
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoDescription = this.audioItem.getDescription();
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    // The loader reference and pendingTrack are cleared before the dialog is shown, so the
    // activity holds no finished loader.
    activity.trackInfoLoader = null;
    activity.showDialog(2);
  }
}
