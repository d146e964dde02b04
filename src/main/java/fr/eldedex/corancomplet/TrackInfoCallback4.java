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
    public final void onMetadataLoaded(TrackMetadata trackInfo2) {
        this.audio.removeDialog(3);
        this.audio.pendingTrackInfoItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        if (trackInfo2 != null) {
            this.audio.trackInfoArtist = trackInfo2.getArtist();
            this.audio.trackInfoAlbum = trackInfo2.getAlbum();
            this.audio.trackInfoYear = trackInfo2.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // Stream statistics do not apply here, so that text is always blank.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.infoTask = null;
        this.audio.showDialog(2);
    }
}
