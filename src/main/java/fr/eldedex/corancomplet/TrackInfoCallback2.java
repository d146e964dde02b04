package fr.eldedex.corancomplet;

/**
 * Fills the track info fields from file metadata and opens dialog 2.
 */
final class TrackInfoCallback2 implements MetadataListener
{

 /**
  * Constructor.
  */
 TrackInfoCallback2(Audio63207 audio, AudioItem item)
 {
  this.audio = audio;
  this.item = item;
 } //end constructor

 
 	/** Reference to the parent Audio activity. */
 	final Audio63207 audio;
 	/** reference to the selected track */
 	final AudioItem item;
 	

	public final void onMetadataLoaded(TrackMetadata trackInfo)
	{
		// remove the progress dialog
		audio.removeDialog(3);
		audio.pendingTrackItem = null;
		// The title always comes from the item, not from the metadata.
		audio.trackTitle = item.getTitle();

		// check if track data was provided
		if (trackInfo != null)
		{
			// load the track data into the dialog fields
			audio.trackArtist = trackInfo.getArtist();
			audio.trackAlbum = trackInfo.getAlbum();
			audio.trackYear = trackInfo.getYear();
		} // end if // (trackInfo == null)
		else
		{
			// leave artist, album and year fields blank
			audio.trackArtist = "";
			audio.trackAlbum = "";
			audio.trackYear = "";
		} // end else // (trackInfo == null)
		// File tracks have no stream details.
		audio.trackShoutcast = "";
		audio.trackDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		// note that the track info dialog is being loaded
		audio.showingTrackInfo = true;

		// Runs after the fields are set and before the dialog is shown.
		audio.infoTask = null;
		// show the track info dialog
		audio.showDialog(2);
	} // end onMetadata()
	

	// -----------------------------------------------------------------------
		

} // end class
// -----------------------------------------------------------------------
