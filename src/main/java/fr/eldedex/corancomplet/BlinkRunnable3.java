package fr.eldedex.corancomplet;

import android.view.View;

/**
 * Toggles the current-time label on each run, so repeated posts make it blink.
 */
final class BlinkRunnable3 implements Runnable
{

 /**
  * Constructor.
  */
 BlinkRunnable3(Audio63207 audio)
 {
  this.audio = audio;
 } //end constructor

 
	/** Reference to the parent Audio activity. */
 	final Audio63207 audio;


	public void run()
	{
	    // skip if the time label isn't available
	    if (audio.timeCurrentView != null)
	    {
			// check whether the label needs to be hidden or not
			int showHide = View.INVISIBLE;
			// The flag holds the visibility to apply on this pass and is flipped afterwards.
			if (audio.timeHidden)
			{
				// switch to be shown instead
				showHide = View.VISIBLE;
			} // end if // timeHidden
			audio.timeCurrentView.setVisibility(showHide);

			// toggle the visibility for the next pass
			audio.timeHidden = !audio.timeHidden; 
		} // end if // timeCurrentView
	} // end run()


  // -----------------------------------------------------------------------
} // end class
