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
		// Unlike ItemInfoCallback, access$5100 runs here before the fields are filled in.
		Audio47585.access$4400(audio);
		Audio47585.access$5100(audio);
		audio.infoTitle = this.item.getTitle();
		audio.infoArtist = "";
		audio.infoAlbum = "";
		audio.infoDate = "";
		audio.infoStreamStats = "";
		audio.infoDescription = item.getDescription();
		Audio47585.access$4800(audio);
		// The cancel and click listeners reset this flag when the dialog closes.
		audio.showingInfo = true;
		audio.showDialog(2);
	}    	
}
