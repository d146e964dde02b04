/*
 * Clears the pending item and info task first, then fills the activity's track-info fields,
 * blanking artist, album and year, and swaps dialog 3 for dialog 2 with showingTrackInfo set.
 */
package fr.eldedex.corancomplet;

/**
 * Shows the info dialog with only the title and description, with no lookup result.
 */
final class ShowInfoRunnable implements Runnable {
   final Audio74424 activity;
   final AudioItem item;

   ShowInfoRunnable(Audio74424 activity, AudioItem audio) {
      this.activity = activity;
      this.item = audio;
   }

   public final void run() {
      this.activity.removeDialog(3);
      Audio74424.clearPendingTrackItem(this.activity);
      Audio74424.clearInfoTask(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      // The stream text is blanked too, so nothing from an earlier stream lookup remains in the
      // dialog.
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      Audio74424.resetTrackInfoScrollY(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
