/*
 * Turns a finished metadata lookup for one item into the activity's track info: it removes dialog
 * 3, fills the activity's trackInfo fields from the item and the lookup result, resets the saved
 * scroll position, and then shows dialog 2.
 */
package fr.eldedex.corancomplet;

final class SecondaryInfoCallback implements MetadataListener {
   final Audio74987 activity;
   final AudioItem item;

   SecondaryInfoCallback(Audio74987 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   public final void onMetadataLoaded(TrackMetadata info) {
      this.activity.removeDialog(3);
      Audio74987.clearTrackInfoItem(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      // A null result still shows the dialog, with blank artist, album and year.
      if(info != null) {
         this.activity.trackInfoArtist = info.getArtist();
         this.activity.trackInfoAlbum = info.getAlbum();
         this.activity.trackInfoYear = info.getYear();
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      Audio74987.resetTrackInfoScrollY(this.activity);
      this.activity.showingTrackInfo = true;
      Audio74987.clearTrackInfoTask(this.activity);
      this.activity.showDialog(2);
   }
}
