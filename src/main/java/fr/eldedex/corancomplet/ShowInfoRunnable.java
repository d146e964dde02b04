package fr.eldedex.corancomplet;

/**
 * Shows the info dialog with only the title and file path, with no lookup result.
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
      Audio74424.clearInfoState(this.activity);
      Audio74424.resetInfoFlags(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoFilePath = this.item.getFilePath();
      Audio74424.prepareInfoDialog(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
