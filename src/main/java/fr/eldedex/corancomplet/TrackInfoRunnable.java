package fr.eldedex.corancomplet;

/**
 * Fallback that opens the info dialog with only title and file path, all other fields blank.
 */
final class TrackInfoRunnable implements Runnable {

    final AudioItem item;

    TrackInfoRunnable(Audio63072 audio63072, AudioItem audioItem){
        audio = audio63072;
        item = audioItem;
    }

    @Override
    public final void run(){
        audio.removeDialog(3);
        Audio63072.resetTrackInfo(audio);
        // Here the refresh runs before the fields are filled and before showingTrackInfo is set,
        // unlike the metadata callback.
        Audio63072.refreshTrackInfoDialog(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoFilePath = item.getFilePath();
        Audio63072.prepareTrackInfoDialog(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
    private final Audio63072 audio;
}
