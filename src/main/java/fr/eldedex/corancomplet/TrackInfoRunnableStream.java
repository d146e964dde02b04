package fr.eldedex.corancomplet;

/**
 * Fallback when metadata cannot be loaded: shows the title and description only, every other
 * field empty, after the loader is dropped.
 */
final class TrackInfoRunnableStream implements Runnable {

    TrackInfoRunnableStream(Audio70524 activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoLoader = null;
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

    private final Audio70524 activity;
    private final AudioItem item;

}
