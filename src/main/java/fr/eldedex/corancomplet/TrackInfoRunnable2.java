/*
 * Opens info dialog 2 without metadata: it closes dialog 3, drops the pending item and task, keeps
 * only the title and description, clears artist, album, year and stream text, and resets the
 * scroll to the top.
 */
package fr.eldedex.corancomplet;

final class TrackInfoRunnable2 implements Runnable {

    TrackInfoRunnable2(Audio63242 activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.infoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private final Audio63242 activity;
    private final AudioItem item;

}
