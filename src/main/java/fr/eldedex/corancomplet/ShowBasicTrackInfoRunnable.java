package fr.eldedex.corancomplet;

/**
 * Shows the track-info dialog with the title and path only, without loading metadata.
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
		Audio48019.resetTrackInfo(audio);

		// The dialog is prepared here before the fields are bound, unlike the metadata callbacks,
		// which prepare it after binding.
		Audio48019.prepareTrackInfoDialog(audio);

		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoPath = item.getFilePath();

		Audio48019.bindTrackInfoFields(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

}
