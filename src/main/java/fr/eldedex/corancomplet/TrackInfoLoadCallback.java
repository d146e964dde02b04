/*
 * Fills the activity's track-info fields from loaded metadata, clears the pending item and load
 * task, and shows dialog 2 after removing dialog 3. The shoutcast text is always blanked and the
 * saved scroll offset reset to 0, so stale stream details and scroll position never carry over.
 */
package fr.eldedex.corancomplet;

final class TrackInfoLoadCallback implements MetadataListener {
	final Audio48019 audio;
	final AudioItem item;
	
	TrackInfoLoadCallback(Audio48019 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		audio.removeDialog(3);
		audio.pendingTrackItem = null;
		
		audio.trackInfoTitle = item.getTitle();
		// A null result still shows the dialog, with only the title and description filled in.
		if(metadata != null) {
			audio.trackInfoArtist = metadata.getArtist();
			audio.trackInfoAlbum = metadata.getAlbum();
			audio.trackInfoYear = metadata.getYear();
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
		audio.trackLoadTask = null;
		audio.showDialog(2);		
	}

}
