/*
 * Takes loaded metadata for one item, closes dialog 3, copies title, artist, album, year and
 * description into the activity, and opens info dialog 2. A null result leaves artist, album and
 * year empty; the shoutcast field is always cleared and the scroll reset to the top.
 */
package fr.eldedex.corancomplet;

final class TrackInfoCallback3 implements MetadataListener {

    TrackInfoCallback3(Audio63242 activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata trackinfo) {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        if (trackinfo != null) {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // infoTask is cleared before showDialog, so a later cancel of the progress dialog finds no
        // task to stop.
        activity.infoTask = null;
        activity.showDialog(2);
    }

    private final Audio63242 activity;
    private final AudioItem item;

}
