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
        // Fallback view showing only the title and description. The info task is stopped before the
        // fields are rebuilt.
        this.audio.removeDialog(3);
        this.audio.pendingTrackInfoItem = null;
        this.audio.infoTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
