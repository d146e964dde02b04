package fr.eldedex.corancomplet;

final class DialogDismissRunnable
implements Runnable {
    final Audio63042 audio;
    final AudioItem item;

    DialogDismissRunnable(Audio63042 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Fallback view showing only the title and file path. The info task is stopped before the
        // fields are rebuilt.
        this.audio.removeDialog(3);
        Audio63042.clearTrackInfo(this.audio);
        Audio63042.stopTrackInfoTask(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoPath = this.item.getFilePath();
        Audio63042.prepareTrackInfoDialog(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
