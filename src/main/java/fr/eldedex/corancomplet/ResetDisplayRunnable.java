package fr.eldedex.corancomplet;

/**
 * Opens the track info dialog with only the title and file path, clearing the display state first.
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
		Audio63207.hideLoading(audio);
	    // Here the display state is cleared before the fields are set, the reverse of the metadata
	    // callbacks.
	    Audio63207.clearDisplayState(audio);

		// only the title and file path are known
		audio.trackTitle = item.getTitle();
		// The other fields are cleared so the previous track's details are not shown.
		audio.trackArtist = "";
		audio.trackAlbum = "";
		audio.trackYear = "";
		audio.trackShoutcast = "";
		audio.trackFilePath = item.getFilePath();
		Audio63207.prepareInfoDialog(audio);
		// note that the track info dialog is being loaded
		audio.showingTrackInfo = true;
		// show the track info dialog
		audio.showDialog(2);
	} // end run()


} // end class
// -----------------------------------------------------------------------
