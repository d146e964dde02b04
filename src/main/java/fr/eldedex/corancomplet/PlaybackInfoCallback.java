/*
 * Receives the metadata loaded for one item and shows it. It removes dialog 3, fills Audio47907's
 * track-info fields from the item and the metadata, and shows dialog 2.
 */
package fr.eldedex.corancomplet;

final class PlaybackInfoCallback implements MetadataListener {
    final Audio47907 audio;
    final AudioItem item;

    PlaybackInfoCallback(Audio47907 act, AudioItem audioitem) {
        audio = act;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // Null metadata leaves artist, album and year empty; title and description still come from
        // the item.
        if (metadata == null) {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        } else {
            audio.trackInfoArtist = metadata.getArtist();
            audio.trackInfoAlbum = metadata.getAlbum();
            audio.trackInfoYear = metadata.getYear();
        }
        // Metadata tracks have no stream block, so the shoutcast text is blanked.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // Clearing loadTask means CancelTaskListener later finds no load to cancel.
        audio.loadTask = null;
        audio.showDialog(2);
    }
}
