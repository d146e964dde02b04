package fr.eldedex.corancomplet;

/**
 * Shows the track-info dialog with the title and path only, without loading metadata.
 */
final class ShowBasicTrackInfoRunnableAlt implements Runnable {
	final Audio62989 audio;
	final AudioItem item;
	
	ShowBasicTrackInfoRunnableAlt(Audio62989 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Audio62989.resetTrackInfo(audio);

		// The dialog is prepared here before the fields are bound, unlike the metadata callbacks,
		// which prepare it after binding.
		Audio62989.prepareTrackInfoDialog(audio);

		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoPath = item.getFilePath();

		Audio62989.bindTrackInfoFields(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

}
