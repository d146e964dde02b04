package fr.eldedex.corancomplet;

import android.view.View;

/**
 * Flips timeCurrentView between visible and invisible on each run, so repeated posting makes it blink.
 */
final class AltControlBlinkTask implements Runnable {

	final Audio47596 owner;
	
	AltControlBlinkTask(Audio47596 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		// Does nothing without a view, and timeHidden is left unchanged.
		if (this.owner.timeCurrentView != null) {
	    	if (this.owner.timeHidden)
    			this.owner.timeCurrentView.setVisibility(View.VISIBLE);
    		else
    			this.owner.timeCurrentView.setVisibility(View.INVISIBLE);
    		// timeHidden tracks the state just set, so the next run reverses it.
    		this.owner.timeHidden = !this.owner.timeHidden;
		}
	}
}
