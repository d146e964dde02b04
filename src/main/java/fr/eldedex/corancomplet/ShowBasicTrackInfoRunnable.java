package fr.eldedex.corancomplet;

/**
 * Shows the track-info dialog with the title and description only, without loading metadata.
 */
final class ShowBasicTrackInfoRunnable implements Runnable {
	final Audio48019 audio;
	final AudioItem item;
	
	ShowBasicTrackInfoRunnable(Audio48019 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.pendingTrackItem = null;

		// The task is cleared here before the fields are filled, unlike the metadata callbacks,
		// which clear it after filling them.
		audio.trackLoadTask = null;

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

}
