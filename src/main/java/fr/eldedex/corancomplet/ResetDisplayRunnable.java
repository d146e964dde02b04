package fr.eldedex.corancomplet;

/**
 * Opens the track info dialog with only the title and description, clearing the display state first.
 */
final class ResetDisplayRunnable implements Runnable
{

 /**
  * Constructor.
  */
 ResetDisplayRunnable(Audio63207 audio, AudioItem item)
 {
  this.audio = audio;
  this.item = item;
 } //end constructor

 
 	// reference to the parent Audio activity
 	final Audio63207 audio;
 	/** reference to the selected track */
 	final AudioItem item;
 	
	public final void run()
	{
		// remove the progress dialog
		audio.removeDialog(3);
		audio.pendingTrackItem = null;
	    // Here the display state is cleared before the fields are set, the reverse of the metadata
	    // callbacks.
	    audio.infoTask = null;

		// only the title and description are known
		audio.trackTitle = item.getTitle();
		// The other fields are cleared so the previous track's details are not shown.
		audio.trackArtist = "";
		audio.trackAlbum = "";
		audio.trackYear = "";
		audio.trackShoutcast = "";
		audio.trackDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		// note that the track info dialog is being loaded
		audio.showingTrackInfo = true;
		// show the track info dialog
		audio.showDialog(2);
	} // end run()


} // end class
// -----------------------------------------------------------------------
