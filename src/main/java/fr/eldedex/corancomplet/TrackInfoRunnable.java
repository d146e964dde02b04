package fr.eldedex.corancomplet;

/**
 * Fallback that opens the info dialog with only title and description, all other fields blank.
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
        audio.pendingTrackInfoItem = null;
        // Here the task is cleared before the fields are filled and before showingTrackInfo is
        // set, unlike the metadata callback.
        audio.currentTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
    private final Audio63072 audio;
}
