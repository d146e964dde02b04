/*
 * Receives the looked-up metadata for one playlist item, fills the screen's track-info fields from
 * it and from the item, clears the pending track and load task, then replaces dialog 3 with dialog
 * 2. A null result still opens dialog 2, with empty artist, album and year.
 */
package fr.eldedex.corancomplet;

final class AltItemInfoCallback implements MetadataListener {
   final Audio47596 activity;
   final AudioItem item;

   AltItemInfoCallback(Audio47596 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   public final void onMetadataLoaded(TrackMetadata info) {
      this.activity.removeDialog(3);
      this.activity.pendingTrack = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      if(info != null) {
         this.activity.trackInfoArtist = info.getArtist();
         this.activity.trackInfoAlbum = info.getAlbum();
         this.activity.trackInfoYear = info.getYear();
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      // The shoutcast field is cleared whatever the lookup returned.
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      // Offset 0 makes the info dialog open scrolled to the top.
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.trackLoadTask = null;
      this.activity.showDialog(2);
   }
}
