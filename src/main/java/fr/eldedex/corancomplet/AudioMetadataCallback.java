/*
 * Fills the Audio63072 screen's shared track-info fields from loaded metadata and the item, then
 * swaps dialog 3 for dialog 2. It also clears the pending item and the running task, so a later
 * cancel through CancelTaskListener2 finds no task and does nothing.
 */
package fr.eldedex.corancomplet;

final class AudioMetadataCallback implements MetadataListener {

    final AudioItem item;

    AudioMetadataCallback(Audio63072 audio63072, AudioItem audioItem){
        audio = audio63072;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata trackinfo){
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        if(trackinfo != null) {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.currentTask = null;
        audio.showDialog(2);
    }
    private final Audio63072 audio;
}
