package fr.eldedex.corancomplet;

import android.widget.Toast;

/**
 * Removes the progress dialog and shows a long toast saying the track info could not be loaded.
 */
final class ShowTrackInfoErrorRunnable2 implements Runnable
{

 /**
  * Constructor.
  */
 ShowTrackInfoErrorRunnable2(Audio63207 audio)
 {
  this.audio = audio;
 } //end constructor

 
 	// reference to the parent Audio activity
 	final Audio63207 audio;
 	
 	
	public final void run()
	{
		// remove the progress dialog
		audio.removeDialog(3);
	    // The loading indicator is not hidden here.
	    Toast.makeText(audio,
	    	R.string.unable_to_get_track_info,
	    	Toast.LENGTH_LONG).show();			
	} // end run()


  // -----------------------------------------------------------------------
} // end class
