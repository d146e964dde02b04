package fr.eldedex.corancomplet;

import android.widget.ScrollView;

/**
 * Utility class for scrolling at new position.
 */
final class ScrollToPositionRunnable4 implements Runnable
{

 /**
  * Constructor.
  */
 ScrollToPositionRunnable4(Audio63207 audio, ScrollView scrollView)
 {
  this.audio = audio;
  this.scrollView = scrollView;
 } //end constructor

 
 	/** Reference to the parent Audio activity. */
 	final Audio63207 audio;
	/** Reference to the scroll view to position. */
 	final ScrollView scrollView;
 	
 	
	/**
	 * Restores the saved vertical scroll of the track info view; x is always 0.
	 */
	public final void run()
	{
		// Posted as a runnable so the scroll applies after the view has been laid out.
		scrollView.scrollTo(0, audio.trackInfoScrollY); 
	} // end run()


} // end class
// -----------------------------------------------------------------------
