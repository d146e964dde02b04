/*
 * Fills the activity's track info fields from loaded tag metadata and shows dialog 2 after
 * removing dialog 3. Title and description come from the item. Artist, album and year come from
 * the metadata, or are blank when it is null. Stream statistics are cleared, the scroll resets to
 * the top, and infoTask is cleared so a later cancel stops nothing.
 */
package fr.eldedex.corancomplet;

final class TrackInfoCallback4
implements MetadataListener {
    final Audio63042 audio;
    final AudioItem item;

    TrackInfoCallback4(Audio63042 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        this.audio.removeDialog(3);
        this.audio.pendingTrackInfoItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        if (metadata != null) {
            this.audio.trackInfoArtist = metadata.getArtist();
            this.audio.trackInfoAlbum = metadata.getAlbum();
            this.audio.trackInfoYear = metadata.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.infoTask = null;
        this.audio.showDialog(2);
    }
}
