/*
 * Receives the stream info requested for a track and fills the screen's track-info fields from it.
 * It closes dialog 3, clears the pending track, builds the title and a block of station
 * statistics, clears the tag fields, resets the scroll position and opens dialog 2.
 */
package fr.eldedex.corancomplet;

final class RingtoneCallback implements StreamInfoListener {
   final Audio47670 activity;
   final AudioItem item;

   RingtoneCallback(Audio47670 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   public final void onStreamInfo(StreamInfo info) {
      this.activity.removeDialog(3);
      this.activity.pendingTrack = null;
      String lineEnd;
      // A null or empty info leaves only the track title, with an empty statistics text.
      if(info != null && info != StreamInfo.empty()) {
         lineEnd = System.getProperty("line.separator");
         // The song title is appended after a blank line only when it is not empty.
         if(info.getSongTitle().length() > 0) {
            this.activity.trackInfoTitle = this.item.getTitle() + lineEnd + lineEnd + info.getSongTitle();
         } else {
            this.activity.trackInfoTitle = this.item.getTitle();
         }

         StringBuilder metadata = new StringBuilder();
         // Any non-zero status reads as online; each statistics line ends with the platform line
         // separator except the last one.
         metadata.append(info.getStatus() != 0?this.activity.getString(R.string.metadata_status_online):this.activity.getString(R.string.metadata_status_offline)).append(lineEnd);
         metadata.append(this.activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())})).append(lineEnd);
         metadata.append(this.activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.getPeakListeners())})).append(lineEnd);
         metadata.append(this.activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())})).append(lineEnd);
         metadata.append(this.activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.getBitrate())}));
         this.activity.trackInfoShoutcast = metadata.toString();
      } else {
         lineEnd = "";
         this.activity.trackInfoTitle = this.item.getTitle();
         this.activity.trackInfoShoutcast = lineEnd;
      }

      // Stream info carries no artist, album or year, so these fields are cleared rather than left
      // over from a previous track.
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      // Starts the info view at the top, then clears trackLoadTask because the request is done.
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.trackLoadTask = null;
      this.activity.showDialog(2);
   }
}
