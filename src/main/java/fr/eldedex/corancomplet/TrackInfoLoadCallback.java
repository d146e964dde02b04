package fr.eldedex.corancomplet;

/**
 * Fills the track-info fields from loaded metadata and swaps the loading dialog (3) for the info
 * dialog (2).
 */
final class TrackInfoLoadCallback implements MetadataListener {
	final Audio48019 audio;
	final AudioItem item;
	
	TrackInfoLoadCallback(Audio48019 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata trackInfo2) {
		audio.removeDialog(3);
		Audio48019.resetTrackInfo(audio);
		
		audio.trackInfoTitle = item.getTitle();
		// A null result still shows the dialog, with only the title and path filled in.
		if(trackInfo2 != null) {
			audio.trackInfoArtist = trackInfo2.getArtist();
			audio.trackInfoAlbum = trackInfo2.getAlbum();
			audio.trackInfoYear = trackInfo2.getYear();
		}
		else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoPath = item.getFilePath();

		Audio48019.bindTrackInfoFields(audio);
		// Set before the dialog is shown so that the cancel and click listeners can clear it.
		audio.showingTrackInfo = true;
		Audio48019.prepareTrackInfoDialog(audio);
		audio.showDialog(2);		
	}

}
