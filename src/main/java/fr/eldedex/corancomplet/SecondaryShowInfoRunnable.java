/*
 * Fills the activity's trackInfo fields from the item alone and shows dialog 2, after removing
 * dialog 3 and clearing the pending lookup's item and task.
 */
package fr.eldedex.corancomplet;

/**
 * Shows the info dialog with only the title and description, with no lookup result.
 */
final class SecondaryShowInfoRunnable implements Runnable {
   final Audio74987 activity;
   final AudioItem item;

   SecondaryShowInfoRunnable(Audio74987 activity, AudioItem audio) {
      this.activity = activity;
      this.item = audio;
   }

   public final void run() {
      this.activity.removeDialog(3);
      Audio74987.clearTrackInfoItem(this.activity);
      Audio74987.clearTrackInfoTask(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      // Artist, album, year and stream status are set to empty strings so no value from an earlier
      // item stays in the dialog.
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      Audio74987.resetTrackInfoScrollY(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
