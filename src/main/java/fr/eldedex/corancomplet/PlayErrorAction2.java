/*
 * Used when a lookup fails on Audio47670: it clears the lookup state as PlayCallback does and
 * opens dialog 2 with every tag field empty.
 */
package fr.eldedex.corancomplet;

/**
 * Shows the info dialog with only the title and description, with no lookup result.
 */
final class PlayErrorAction2 implements Runnable {
   final Audio47670 activity;
   final AudioItem item;

   PlayErrorAction2(Audio47670 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   public final void run() {
      this.activity.removeDialog(3);
      // pendingTrack and trackLoadTask are cleared, so GetInfoCancelListener no longer cancels a
      // task that has ended.
      this.activity.pendingTrack = null;
      this.activity.trackLoadTask = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      // Reset to 0, so the dialog does not keep an earlier track's scroll position.
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
