package fr.eldedex.corancomplet;

import android.content.DialogInterface;

/**
 * Cancels the info task when the progress dialog is cancelled.
 */
final class CancelTaskListener3 implements DialogInterface.OnCancelListener
{

 /**
  * Constructor.
  */
 CancelTaskListener3(Audio63207 audio)
 {
  this.audio = audio;
 } //end constructor

 
 	final Audio63207 audio;


	/**
	 * With no task, nothing is done and the progress dialog is not removed here.
	 */
	public final void onCancel(DialogInterface dialog)
	{
		// cancel the task if it's running when the dialog is cancelled
		if (audio.infoTask != null)
		{
			// request the task cancellation 
			audio.infoTask.cancel(true);
			audio.infoTask = null;
			// hide the loading indicator
			audio.pendingTrackItem = null;
			// remove the progress dialog
			audio.removeDialog(3);
		} // end if
	} // end onCancel()
	
	
} // end class
// -----------------------------------------------------------------------
