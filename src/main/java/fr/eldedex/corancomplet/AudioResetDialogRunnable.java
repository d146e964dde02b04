package fr.eldedex.corancomplet;

/**
 * Shows the track info dialog with only the title and description when no further metadata is used.
 */
final class AudioResetDialogRunnable implements Runnable {
    final Audio47809 audio;
    final AudioItem item;
    
    AudioResetDialogRunnable(Audio47809 act, AudioItem audioItem) {
        audio =act;
        item = audioItem;
    }

    @Override
    public final void run() {
        // The progress dialog 3 is dismissed before the fields are filled and dialog 2 is shown.
        audio.removeDialog(3);
        // Every field is reset so dialog 2 shows no artist, album, year or stream text left over
        // from an earlier track.
        audio.trackInfoItem = null;
        audio.loadTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The scroll restarts at the top for the new text.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
