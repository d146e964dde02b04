package fr.eldedex.corancomplet;

import android.view.View;

/**
 * Flips blinkView between visible and invisible on each run, so repeated posting makes it blink.
 */
final class ControlBlinkTask implements Runnable {

	final Audio47585 owner;
	
	ControlBlinkTask(Audio47585 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		// Does nothing without a view, and blinkHidden is left unchanged.
		if (this.owner.blinkView != null) {
	    	if (this.owner.blinkHidden)
    			this.owner.blinkView.setVisibility(View.VISIBLE);
    		else
    			this.owner.blinkView.setVisibility(View.INVISIBLE);
    		// blinkHidden tracks the state just set, so the next run reverses it.
    		this.owner.blinkHidden = !this.owner.blinkHidden;
		}
	}
}
