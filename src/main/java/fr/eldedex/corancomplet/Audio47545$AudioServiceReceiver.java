/*
 * Mirrors audio service broadcasts into an Audio47545's controls: track title, play and pause
 * buttons, seek bar, elapsed time, the ticker and the list rows. It acts only while the activity's
 * playlist is the one the service holds; otherwise every broadcast is dropped. State broadcasts
 * are dispatched on the PlayerState name in the STATE extra, while position, now-playing text and
 * error broadcasts each update a single view. It reads and writes the activity's package-private
 * fields (seekBar, ticker, timeCurrent, statusText, audioService) directly, and any of them may be
 * null when the view has not been looked up yet or the service is not bound.
 */
package fr.eldedex.corancomplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio47545$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields every handled broadcast updates; set once in the
     * constructor.
     */
    final Audio47545 activity;

    public Audio47545$AudioServiceReceiver( Audio47545 activity ) {
        this.activity = activity;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        String action = intent.getAction();
        // Checked first: when the activity shows a different playlist from the one the service
        // plays, all actions are ignored, so another playlist's playback never drives these
        // controls.
        boolean isCurrentPlaylist = this.activity.isPlayingCurrentPlaylist();

        if( isCurrentPlaylist ) {
            if( "fr.eldedex.corancomplet.broadcast.STATE_CHANGED".equals( action ) ) {
                String state = intent.getStringExtra( "fr.eldedex.corancomplet.extra.STATE" );
                int playerType = intent.getIntExtra( "fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0 );

                // valueOf throws IllegalArgumentException for a name outside PlayerState and
                // NullPointerException when the STATE extra is missing, so senders must always
                // supply a valid state name.
                switch( PlayerState.valueOf( state ) ) {
                    case Preparing:
                        // Preparing: shows the service's now-playing text, shows the pause button,
                        // stops the ticker and rewinds the bar and clock to zero for the new
                        // track.
                        if( this.activity.audioService != null )
                            this.activity.setTrackTitle( this.activity.audioService.getNowPlayingText() );

                        this.activity.updatePlayPauseButtons( true );

                        // timeCurrent is forced visible after the ticker stops, so the elapsed
                        // time shows in every state except Paused.
                        if( this.activity.ticker != null &&
                                this.activity.timeCurrent != null ) {
                            this.activity.ticker.stop();
                            this.activity.timeCurrent.setVisibility( View.VISIBLE );
                        }

                        if( this.activity.seekBar != null )
                            this.activity.seekBar.setProgress( 0 );

                        this.activity.setCurrentTime( "0:00" );
                        break;
                    case Stopped:
                        // onStop clears seekBar, so it is looked up again here before being reset
                        // to zero.
                        if( this.activity.seekBar == null )
                            this.activity.seekBar = (SeekBar) this.activity.findViewById( R.id.seekbar );

                        if( this.activity.seekBar != null )
                            this.activity.seekBar.setProgress( 0 );

                        this.activity.setCurrentTime( "0:00" );
                        this.activity.updatePlayPauseButtons( false );

                        if( this.activity.ticker != null &&
                                this.activity.timeCurrent != null ) {
                            this.activity.ticker.stop();
                            this.activity.timeCurrent.setVisibility( View.VISIBLE );
                        }

                        // The title is blanked unless it is null or already shows no_track, so the
                        // no_track text survives a stop.
                        if( this.activity.statusText != null &&
                                !this.activity.statusText.equals( this.activity.getString( R.string.no_track ) ) )
                            this.activity.setTrackTitle( "" );

                        break;
                    case Playing:
                        // Playing: updateSeekBar sets range, position and times from the service
                        // and posts the progress updater one second later.
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons( true );

                        if( this.activity.ticker != null &&
                                this.activity.timeCurrent != null ) {
                            this.activity.ticker.stop();
                            this.activity.timeCurrent.setVisibility( View.VISIBLE );
                        }

                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons( false );

                        // Paused is the only state that starts the ticker; the other handled
                        // states stop it.
                        if( this.activity.ticker != null )
                            this.activity.ticker.start();

                        break;
                    default:
                        break;
                }

                // Every state broadcast redraws the list so rows can reflect the new state; the
                // cast throws ClassCastException if the adapter is not a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();

                if( adapter != null )
                    adapter.notifyDataSetChanged();
            }
            else if( "fr.eldedex.corancomplet.broadcast.POSITION_CHANGED".equals( action ) ) {
                if( this.activity.seekBar != null ) {
                    // SEEK_POSITION goes straight into the bar and the clock, so it must use the
                    // same unit as the max that updateSeekBar takes from getDuration; a missing
                    // extra gives 0.
                    int progress = intent.getIntExtra( "fr.eldedex.corancomplet.extra.SEEK_POSITION", 0 );
                    this.activity.seekBar.setProgress( progress );
                    this.activity.setCurrentTime( TimeFormatter.format( progress ) );
                }
            }
            else if( "fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) ) {
                String nowplayingText = intent.getStringExtra(
                        "fr.eldedex.corancomplet.extra.NOW_PLAYING_TEXT" );

                // Missing or empty text becomes no_track. Otherwise, when the service is stopped
                // and the title shows something other than no_track, the text becomes empty,
                // matching the blank title the Stopped case leaves.
                if( nowplayingText == null || nowplayingText.length() == 0 )
                    nowplayingText = this.activity.getString( R.string.no_track );
                else if( this.activity.audioService != null &&
                        this.activity.audioService.getState() == PlayerState.Stopped &&
                        this.activity.statusText != null &&
                        !this.activity.statusText.equals(
                                this.activity.getString( R.string.no_track ) ) )
                    nowplayingText = "";

                this.activity.setTrackTitle( nowplayingText );
            }
            else if( "fr.eldedex.corancomplet.broadcast.ERROR".equals( action ) ) {
                String errorMsg = intent.getStringExtra( "fr.eldedex.corancomplet.extra.ERROR_MESSAGE" );

                // Error broadcasts without a message leave the title as it was.
                if( errorMsg != null )
                    this.activity.setTrackTitle( errorMsg );
            }
        }
    }
}
