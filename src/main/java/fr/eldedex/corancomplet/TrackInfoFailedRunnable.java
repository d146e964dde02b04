/*
 * Resets the Audio75025 activity's track info from the item alone: dialog 3 is removed, the
 * pending lookup's item and task are cleared, and dialog 2 is shown.
 */
package fr.eldedex.corancomplet;

/**
 * Shows the info dialog with only the title and description, with no lookup result.
 */
final class TrackInfoFailedRunnable implements Runnable {
   final Audio75025 activity;
   final AudioItem item;

   TrackInfoFailedRunnable(Audio75025 activity, AudioItem audio) {
      this.activity = activity;
      this.item = audio;
   }

   public final void run() {
      this.activity.removeDialog(3);
      Audio75025.clearTrackInfoItem(this.activity);
      Audio75025.clearTrackInfoTask(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      // Artist, album, year and status text become empty strings, so nothing from an earlier item
      // or stream stays.
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      Audio75025.resetTrackInfoScrollY(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
