package fr.eldedex.corancomplet;

/**
 * Fills the track info dialog from tag data for a non-stream item, then shows dialog 2.
 */
final class PlaybackInfoCallback implements MetadataListener {
    final Audio47907 audio;
    final AudioItem item;

    PlaybackInfoCallback(Audio47907 act, AudioItem audioitem) {
        audio = act;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata trackinfo2) {
        audio.removeDialog(3);
        Audio47907.access$4400(audio);
        audio.trackInfoTitle = item.getTitle();
        // With no tag data the fields are blanked so earlier values never show.
        if (trackinfo2 == null) {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        } else {
            audio.trackInfoArtist = trackinfo2.getArtist();
            audio.trackInfoAlbum = trackinfo2.getAlbum();
            audio.trackInfoYear = trackinfo2.getYear();
        }
        // Non-stream items have no stream details, so that text is cleared.
        audio.trackInfoShoutcast = "";
        audio.trackInfoFilePath = item.getFilePath();
        Audio47907.access$4800(audio);
        audio.showingTrackInfo = true;
        Audio47907.access$5100(audio);
        audio.showDialog(2);
    }
}
