package fr.eldedex.corancomplet;

/**
 * Fallback that shows only title and path, clearing the other fields.
 */
final class TrackInfoRunnableAlt implements Runnable {

    final AudioItem item;

    TrackInfoRunnableAlt(Audio63145 audio63145, AudioItem audioItem){
        audio = audio63145;
        item = audioItem;
    }

    @Override
    public final void run(){
        audio.removeDialog(3);
        Audio63145.resetTrackInfo(audio);
        // The refresh runs before the fields are set here, unlike the callback path.
        Audio63145.refreshTrackInfoDialog(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoFilePath = item.getFilePath();
        Audio63145.prepareTrackInfoDialog(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
    private final Audio63145 audio;
}
