/*
 * Turns the audio service's broadcasts into updates of the playlist activity's controls: play and
 * pause buttons, seek bar, elapsed time and track title. A broadcast is ignored unless the service
 * holds the activity's own playlist. Besides changing the controls, every state change redraws the
 * track list so rows can reflect the new player state. The activity creates this receiver and
 * registers it with its action filter in onStart, and unregisters and drops it in onStop, so it
 * only runs while the activity is started.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives broadcasts from the audio service
 */
public class Audio63207$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose views, fields and service reference every branch reads and updates; set once
	 * in the constructor and never replaced.
	 */
	final Audio63207 activity;
        
	public Audio63207$AudioServiceReceiver(final Audio63207 activity)
    {
    	super();
    	this.activity = activity;
    }
	   	
	@Override
	public void onReceive(
		final Context context,
    	final Intent intent)
    {
       	// Read before the playlist check so the action is known for every branch below; a null
       	// action matches none of the equals tests and does nothing.
       	String action = intent.getAction();
    	/*
    	 * Ignore the broadcast unless this activity's playlist is
    	 * the one being played
    	 */
		if (!activity.isPlayingPlaylist())
			return;
				        			        		        	
        String state;
    		
    	// STATE_CHANGED carries the name of a PlayerState constant; PlayerState.valueOf throws if
    	// the extra is missing or names no constant, so the sender must always include a valid
    	// name.
    	if ("fr.eldedex.corancomplet.broadcast.STATE_CHANGED".equals(
    		action))
        {	            					
    		state = intent.getStringExtra(
    			"fr.eldedex.corancomplet.extra.STATE"
    		);
    		intent.getIntExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);
    		switch (PlayerState.valueOf(state))
    		{
				// A new track is being prepared: the title comes from the service, the pause
				// button is shown, any blinking from a pause stops, and the seek bar and elapsed
				// time restart at zero.
				case Preparing:
				{
					if (activity.audioService != null)
					{
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
            		activity.updatePlayPauseButtons(true);					
            		activity.showCurrentTime();
            		if (activity.seekBar != null)
            		{
            			activity.seekBar.setProgress(0);
            		}
            		activity.setCurrentTime("0:00");
            		break;
				}
				
				// On stop the seek bar is zeroed and the play button shown; the title is blanked
				// unless it already shows the no-track text, so that message survives a stop.
				case Stopped:
				{
					activity.resetSeekBar();
            		activity.updatePlayPauseButtons(false);
            		activity.showCurrentTime();
              		if (
    					activity.statusText != null &&
    					!activity.statusText.equals(activity.getString(R.string.no_track))
    				)
              		{
              			activity.setTrackTitle("");
              		}
                    break;				
				}
				
				// updateSeekBar also sets the seek bar maximum and total time from the service and
				// schedules the progress updater while playing.
				case Playing:
				{
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);					
            		activity.showCurrentTime();
            		break;				
				}
				
				// Pausing shows the play button and makes the elapsed time blink through the
				// activity's ticker until a later Preparing, Stopped or Playing state calls
				// showCurrentTime.
				case Paused:
				{
					activity.updatePlayPauseButtons(false);
            		activity.blinkCurrentTime();
					break;
				}
				
				default:
					break;
			}
    		
            /*
             * Refresh the playlist display to show the state change
             */
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			// Redrawn after every state change, including states the switch ignores.
			if (adapter != null)
				adapter.notifyDataSetChanged();
        }
        else if ("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED".equals(
        	action))
        {
            // Positions share the unit of the seek bar maximum, which updateSeekBar sets from the
            // service's duration; the same value is formatted for the elapsed time. Nothing
            // happens while the activity holds no seek bar, for example after onStop.
            if (activity.seekBar != null)
            {
                int currentSeekPosition = intent.getIntExtra(
                	"fr.eldedex.corancomplet.extra.SEEK_POSITION",
                	0
                );
        		
    			activity.seekBar.setProgress(currentSeekPosition);
        		activity.setCurrentTime(
        			TimeFormatter.format(currentSeekPosition)
        		);
            }
        }
        else if ("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
        	action))
        {
    		String now_playing_text = intent.getStringExtra(
    			"fr.eldedex.corancomplet.extra.NOW_PLAYING_TEXT"
    		);
    		// Empty or missing text falls back to the no-track string; non-empty text is blanked
    		// while the service is stopped, unless the title currently shows the no-track string.
    		if (now_playing_text == null || now_playing_text.length() == 0)
    		{
    			now_playing_text = activity.getString(
    				R.string.no_track
    			);
    		}
    		else if (
    			activity.audioService != null && 
    			activity.audioService.getState() == PlayerState.Stopped &&
    			activity.statusText != null &&
            	!activity.statusText.equals(
            		activity.getString(R.string.no_track)
            	)
        	)
    		{
    			now_playing_text = "";
    		}
    		activity.setTrackTitle(now_playing_text);
        }
        else if ("fr.eldedex.corancomplet.broadcast.TRACK_CHANGED".equals(
        	action))
        {
        
        }
        else if ("fr.eldedex.corancomplet.broadcast.ERROR".equals(
        	action))
        {
    		String message = intent.getStringExtra(
    			"fr.eldedex.corancomplet.extra.ERROR_MESSAGE"
    		);
    		// Error broadcasts without a message leave the current title untouched.
    		if (message != null)
    		{
            	activity.setTrackTitle(message);
    		}
        }
    }
}
