package fr.eldedex.corancomplet;

/**
 * Shows the track info dialog with only the title and path when no further metadata is used.
 */
final class ResetDialogRunnable implements Runnable {
    final Audio47907 audio;
    final AudioItem item;
    
    ResetDialogRunnable(Audio47907 act, AudioItem obj) {
        audio =act;
        item = obj;
    }

    @Override
    public final void run() {
        // The progress dialog 3 is dismissed before the fields are filled and dialog 2 is shown.
        audio.removeDialog(3);
        Audio47907.access$4400(audio);
        Audio47907.access$5100(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoFilePath = item.getFilePath();
        Audio47907.access$4800(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
