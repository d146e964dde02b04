package fr.eldedex.corancomplet;

import android.content.DialogInterface;

/**
 * Clears the track info flag for any dialog button; which is ignored.
 */
final class DismissOnClickListener implements DialogInterface.OnClickListener
{

 /**
  * Constructor.
  */
 DismissOnClickListener(Audio63207 audio)
 {
  this.audio = audio;
 } //end constructor

 
 	final Audio63207 audio;
 	
	public final void onClick(DialogInterface dialog, int which)
	{
		// note that the track info dialog is down
		audio.showingTrackInfo = false; 
	} // end onClick()


} // end class
// -----------------------------------------------------------------------
