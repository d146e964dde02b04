/*
 * Receives loaded metadata for one item and copies the title, artist, album, year and description
 * into Audio47585's track-info fields. It then clears the loader and the pending item, and
 * replaces dialog 3 with dialog 2.
 */
package fr.eldedex.corancomplet;

final class ItemInfoCallback implements MetadataListener {

	final Audio47585 audio;
	final AudioItem item;

	ItemInfoCallback(Audio47585 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	// Called with the track's metadata; fills in and shows the info dialog
	@Override
	public final void onMetadataLoaded(TrackMetadata info) {
		// Prepare the dialog for display
		audio.removeDialog(3);
		audio.trackInfoItem = null;
		audio.trackInfoTitle = this.item.getTitle();
		// A null result leaves artist, album and year as empty strings, so the dialog still opens.
		if (info != null) {
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum = info.getAlbum();
			audio.trackInfoYear = info.getYear();
		}
		else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.trackInfoLoader = null;
		audio.showDialog(2);
	}    	
}
