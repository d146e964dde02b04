package fr.eldedex.corancomplet;

import android.view.View;

/**
 * Same blinking toggle as BlinkRunnable3, for Audio63242.
 */
final class BlinkRunnableAlt implements Runnable
{

 /**
  * Constructor.
  */
 BlinkRunnableAlt(Audio63242 audio)
 {
  this.audio = audio;
 } //end constructor

 
	/** Reference to the parent Audio activity. */
 	final Audio63242 audio;


	public void run()
	{
	    // skip if the time label isn't available
	    if (audio.currentTimeView != null)
	    {
			// check whether the label needs to be hidden or not
			int showHide = View.INVISIBLE;
			// The flag holds the visibility to apply now and is flipped for the next pass.
			if (audio.timeHidden)
			{
				// switch to be shown instead
				showHide = View.VISIBLE;
			} // end if // timeHidden
			audio.currentTimeView.setVisibility(showHide);

			// toggle the visibility for the next pass
			audio.timeHidden = !audio.timeHidden; 
		} // end if // currentTimeView
	} // end run()


  // -----------------------------------------------------------------------
} // end class
