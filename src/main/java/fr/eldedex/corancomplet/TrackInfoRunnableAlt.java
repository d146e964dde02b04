package fr.eldedex.corancomplet;

/**
 * Fallback that shows only title and description, clearing the other fields.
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
        audio.pendingTrackInfoItem = null;
        // The task is cleared before the fields are set here, unlike the callback path.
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
    private final Audio63145 audio;
}
