package fr.eldedex.corancomplet;

/**
 * Opens the info dialog with only the title and description, with no metadata fetch.
 */
final class ItemInfoRunnable implements Runnable {

	final Audio47585 audio;
	final AudioItem item;

	ItemInfoRunnable(Audio47585 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	// Create a generic runnable for triggering the info dialog
	@Override
	public final void run() {
		// Prepare the dialog for display
		audio.removeDialog(3);
		// Unlike ItemInfoCallback, trackInfoLoader is cleared here before the fields are filled in.
		audio.trackInfoItem = null;
		audio.trackInfoLoader = null;
		audio.trackInfoTitle = this.item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		// The cancel and click listeners reset this flag when the dialog closes.
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}    	
}
