package fr.eldedex.corancomplet;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled, for example with the back key.
 */
final class DismissOnCancelListener implements DialogInterface.OnCancelListener
{

 /**
  * Constructor.
  */
 DismissOnCancelListener(Audio63207 audio)
 {
  this.audio = audio;
 } //end constructor

 
 	final Audio63207 audio;
 	
	/**
	 * This and the click listener both reset the flag, so every way of closing the dialog resets
	 * it.
	 */
	public final void onCancel(DialogInterface dialog)
	{
		 // note that the track info dialog is down 
		audio.showingTrackInfo = false;
	} // end onCancel()


  // -----------------------------------------------------------------------
} // end class
// -----------------------------------------------------------------------
