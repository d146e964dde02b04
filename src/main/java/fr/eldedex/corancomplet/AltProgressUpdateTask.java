/*
 * Copies the player service's position into the seek bar and the current-time label. It then
 * reposts owner.progressRunnable after 1000 ms, but only while the service is playing, so the
 * updates stop once playback stops.
 */
package fr.eldedex.corancomplet;

final class AltProgressUpdateTask implements Runnable {

	final Audio47596 owner;
	
	AltProgressUpdateTask(Audio47596 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
	    // Prevent NPE if the service connection isn't ready yet
    	if (this.owner.audioService != null) {
    		if (this.owner.seekBar != null) {
	    		int position = this.owner.audioService.getPosition();
	    		
	        	// A position of -1 is still written to the bar as-is, but the label shows 0:00.
	        	if (position != -1) {
	        		this.owner.seekBar.setProgress(position);
	        		this.owner.setCurrentTime(TimeFormatter.format(position));
	        	}
	        	else {
	        		this.owner.seekBar.setProgress(position);
	        		this.owner.setCurrentTime("0:00");
	        	}
	    		
	    		if (this.owner.audioService.isPlaying()) {
	    			this.owner.seekBar.postDelayed(this.owner.progressRunnable, 1000);
	    		}
    		}
    	}
	}
}
