/*
 * Fills the screen's track-info fields from the item alone, clears the pending track and load
 * task, and replaces dialog 3 with dialog 2. The scroll offset is reset to 0, so the dialog opens
 * at the top.
 */
package fr.eldedex.corancomplet;

/**
 * Shows the info dialog with only the title and description, with no lookup result.
 */
final class AltItemInfoRunnable implements Runnable {
   final Audio47596 activity;
   final AudioItem item;

   AltItemInfoRunnable(Audio47596 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   public final void run() {
      this.activity.removeDialog(3);
      this.activity.pendingTrack = null;
      this.activity.trackLoadTask = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
