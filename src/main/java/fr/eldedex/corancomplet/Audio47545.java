/*
 * Shows one fixed audio playlist, described by the Audio47545_track_* resource arrays, as a list
 * with play, pause, stop, previous and next controls, a seek bar, shuffle and repeat toggles,
 * per-track context actions (set as sound, share, track info, cache download) and an options menu.
 * Playback runs in AudioService, which is bound in onStart and unbound in onStop together with
 * three broadcast receivers that push service, playlist-manager and ringtone events back into this
 * activity's package-private fields. Expandable playlists are loaded, expanded and saved
 * asynchronously by Audio47545_PlaylistManager; the playlist itself passes through the manager's
 * static current-playlist slot and the outcome arrives as a broadcast. Shuffle and repeat modes
 * persist in the AudioActivity shared preferences, while scroll position and player state persist
 * in this activity's own preferences.
 */
package fr.eldedex.corancomplet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio47545 extends SherlockListActivity implements OnClickListener {

    /**
     * Context-menu group ids: onContextItemSelected switches on the group, while the item id
     * carries the list position. They live in a separate id space from the dialog ids, so
     * CONTEXT_MENU_SET_ALARM and DIALOG_GET_TRACK_INFO sharing the value 3 causes no clash.
     */
    private static final int CONTEXT_MENU_PLAY_CHOICE = 14;
    private static final int CONTEXT_MENU_PLAY_TRACK = 15;
    private static final int CONTEXT_MENU_PAUSE_TRACK = 16;
    private static final int CONTEXT_MENU_STOP_TRACK = 17;
    private static final int CONTEXT_MENU_RESTART_TRACK = 18;
    private static final int CONTEXT_MENU_CLEAR_CACHE = 19;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_SET_RINGTONE = 1;
    private static final int CONTEXT_MENU_SET_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_SET_ALARM = 3;
    private static final int CONTEXT_MENU_SHARE_TRACK = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    /**
     * Dialog ids passed to showDialog; onCreateDialog also handles id 0 as the about dialog.
     */
    private static final int DIALOG_GET_TRACK_INFO = 3;
    private static final int DIALOG_TRACK_INFO = 2;

    private static HomeUpChecker themeHelper = new HomeUpChecker();
    static boolean logEnabled = true;
    /**
     * Section id used for action bar theming and the fallback share title; -1 until onCreate looks
     * it up.
     */
    int themeMode = -1;
    private Audio47545$PlaylistManagerReceiver playlistManagerReceiver;
    private AudioListCacheRefreshTask cacheRefreshTask;
    private View trackInfoView;
    /**
     * Track-info values shown by the DIALOG_TRACK_INFO dialog; saved to and restored from the
     * instance state so the dialog can be refilled after recreation, together with its scroll
     * offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; set before the progress dialog is shown, read in
     * onPrepareDialog and saved as GettingTrackInfo.
     */
    AudioItem pendingTrack;
    /**
     * Running track-info task, kept so onDestroy can cancel it.
     */
    TrackLoadTask trackInfoLoader;
    /**
     * True when the track resources describe an expandable playlist; decides whether lifecycle
     * steps go through the playlist manager (load, save, reload on restart) or the playlist is
     * built locally in onCreate.
     */
    private boolean playlistExpandable;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Together with bindingPending, keeps onStart from binding twice; onStop resets both after
     * unbinding.
     */
    boolean serviceBound = false;
    private boolean bindingPending = false;
    /**
     * Feature switches for the context and options menus; all start true and are checked both when
     * entries are added and when they are handled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Bound audio service; null before binding completes and after onDestroy, so nearly every
     * control checks it first.
     */
    AudioService audioService;
    private Audio47545$AudioServiceReceiver audioServiceReceiver;
    boolean timeHidden = false;
    /**
     * Looked up lazily; cleared in onStop and looked up again by updateSeekBar and the Stopped
     * broadcast.
     */
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView imageView;
    TextView timeCurrent;
    /**
     * Cleared in playTrack and onStop; updateSeekBar treats null as an unset title and fills it
     * from the service, and setTrackTitle looks the view up again.
     */
    private TextView trackTitle;
    private TextView timeTotal;
    boolean cacheBound;
    Playlist playlist;
    /**
     * Added to list positions to turn them into playlist indexes for item clicks and context
     * menus.
     */
    private int listOffset;
    CacheStore cacheStore;
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Cache service, null when not bound; the download and delete actions fall back to
     * startService intents then.
     */
    AudioCacheService cacheService;
    private ServiceConnection audioConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    /**
     * List scroll state carried from onSaveInstanceState or onRestoreInstanceState to onResume,
     * where it is applied once and cleared.
     */
    private Parcelable savedListState;
    private Audio47545$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Refresh menu item; null until the options menu is built or when refresh is removed, and
     * spinner requests made while it is null are deferred through progressPending.
     */
    private MenuItem refreshItem;
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh item; set from playlistExpandable.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Started while paused and stopped in the other states; drives a BlinkRunnable bound to this
     * activity.
     */
    Ticker ticker = new Ticker(new BlinkRunnable(this));
    /**
     * Posted on the seek bar 1000 ms after updateSeekBar while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable(this);
    /**
     * Last text passed to setTrackTitle; the receivers compare it with no_track, and it is saved
     * across recreation.
     */
    String statusText;
    /**
     * When set, bindListAdapter starts track 0 if the service is stopped or active on another
     * playlist; onCreate clears it.
     */
    boolean selectionPending;

    /**
     * Builds the listening_to text for an item: the title, then artist, album and year in
     * parentheses joined by commas (only those present), then the URI when it is shareable.
     * Example: title T, no artist, album A, year Y gives "T (A, Y)", plus " " and the URI if
     * shareable. A null item yields listening_to around an empty string.
     */
    private String buildNowPlayingText( AudioItem audioItem ) {
        String nowPlaying = "";
        String artist, album, year;

        if( audioItem != null ) {
            nowPlaying = audioItem.getTitle();

            if( nowPlaying == null || nowPlaying.length() <= 0  ) {
                String uri = audioItem.getUri();

                // With no title, the URI alone is used (or an empty string) and the metadata and
                // shareable-URI steps are skipped.
                nowPlaying = ( uri != null && uri.length() > 0 ) ? audioItem.getUri() : "";
            }
            else {
                artist = audioItem.getArtist();
                album = audioItem.getAlbum();
                year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if( hasArtist || hasAlbum || hasYear ) {
                    // The parentheses are added only when at least one of artist, album or year is
                    // non-empty, so a title with no metadata stays bare.
                    nowPlaying += " (";

                    if( hasArtist ) {
                        nowPlaying += artist;

                        if( hasAlbum )
                            nowPlaying += ", " + album;

                        if( hasYear )
                            nowPlaying += ", " + year;
                    }
                    else {
                        if( hasAlbum ) {
                            nowPlaying += album;

                            if( hasYear )
                                nowPlaying += ", " + year;
                        }
                        else if( hasYear )
                            nowPlaying += year;
                    }

                    nowPlaying += ")";
                }

                // A space separates the URI from any earlier text; with empty text the URI is
                // appended alone.
                if( audioItem.hasShareableUri() ) {
                    if( nowPlaying.length() > 0 )
                        nowPlaying += " ";

                    nowPlaying += audioItem.getUri();
                }
            }
        }

        return getString( R.string.listening_to, nowPlaying );
    }

    /**
     * Checks a set-as-sound request and forwards it to SetRingtoneService: external storage must
     * be mounted, a playlist present, the index valid and the item not a live stream, and a
     * ringtone also needs a phone radio. Each failure shows a long toast instead; success sends
     * the item, the playlist folder and the RingtoneManager type, and the outcome comes back to
     * SetRingtoneReceiver. ringtoneType must be one of the three RingtoneManager types, because
     * getRingtoneTypeName throws for any other value while building the error toasts.
     */
    private void requestSetRingtone( int position, int ringtoneType ) {
        String extStorage = Environment.getExternalStorageState();

        if( Environment.MEDIA_MOUNTED.equals( extStorage ) ) {
            if( playlist != null ) {
                AudioItem item = null;

                if( playlist.isValidIndex( position ) )
                    item = playlist.getItem( position );

                if( item != null ) {
                    if( item.getType().isLiveStream() ) {
                        // A live stream can't be set as a sound.
                        Toast.makeText( this,
                                getString( R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName( ringtoneType ) ),
                                Toast.LENGTH_LONG ).show();
                    }
                    else if( !hasCellularRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE ) {
                        // Ringtones are refused on devices without a phone radio.
                        Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG ).show();
                    }
                    else {
                        // startService returns at once; the service does the work in the
                        // background.
                        Intent intent = new Intent( this, SetRingtoneService.class );

                        intent.putExtra( "fr.eldedex.corancomplet.SetRingtoneService.AUDIO_ITEM", item );
                        intent.putExtra( "fr.eldedex.corancomplet.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder() );
                        intent.putExtra( "fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_TYPE", ringtoneType );
                        startService( intent );
                    }
                }
                else {
                    Toast.makeText( this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG ).show();
                }
            }
            else {
                Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
            }
        }
        else {
            Toast.makeText( this,
                    getString( R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName( ringtoneType ) ),
                    Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist with a maximum age in
     * milliseconds, as the extra name says; the result arrives at PlaylistManagerReceiver as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes 0 when track info was showing or
     * being fetched, otherwise 86400000 (one day), as does onRestart.
     */
    private void loadPlaylist( long maxAge ) {
        Intent intent = new Intent( "fr.eldedex.corancomplet.Audio47545.PlaylistManager.action.LOAD",
                null, this, Audio47545_PlaylistManager.class );

        intent.putExtra( "fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", "Audio47545_playlist.json" );
        intent.putExtra( "fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge );
        startService( intent );
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards points the existing adapter at
     * the current playlist, then restores the scroll position saved by saveListPosition. A null
     * listView makes the whole call a no-op.
     */
    void bindListAdapter( ListView listView ) {
        if( listView != null ) {
            if( getListAdapter() == null )
                setListAdapter( new PlaylistAdapter( this, playlist, R.layout.audio_list_row_audio47545 ) );
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if( adapter != null )
                    adapter.setPlaylist( playlist );
            }

            SharedPreferences prefs = getPreferences( MODE_PRIVATE );

            if( prefs != null ) {
                int listIndex = prefs.getInt( "listIndex", 0 );
                int listTop = prefs.getInt( "listTop", 0 );

                // Uses the activity's own list view, and defaults to row 0 at offset 0 when
                // nothing was saved.
                getListView().setSelectionFromTop( listIndex, listTop );
            }

            // Auto-start: track 0 plays when the service is stopped, or active on a different
            // playlist. The flag is cleared only once both a playlist and a service exist, so an
            // earlier call leaves it pending.
            if( selectionPending && playlist != null && audioService != null ) {
                boolean isSamePlaylist = playlist.isSamePlaylist( audioService.getPlaylist() );

                if( audioService.isStopped() || ( audioService.isActive() && !isSamePlaylist ) )
                    playTrack( 0 );

                selectionPending = false;
            }
        }
    }

    /**
     * Only SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon.
     */
    void updateShuffleIndicator( PlaylistMode mode ) {
        ImageView image = (ImageView) findViewById( R.id.indicator_shuffle );

        if( image != null )
            switch( mode ) {
                case SEQUENTIAL:
                    image.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_off ) );
                    break;
                case SHUFFLE:
                    image.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_on ) );
                    break;
                default:
                    image.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_off ) );
                    break;
            }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be
     * separate objects. When shuffling, the activity playlist is reshuffled, and the service
     * playlist is shuffled only when there is no activity playlist or its order differs; if both
     * are the same object it is therefore shuffled once.
     */
    private void setShuffleMode( PlaylistMode mode, String toastMessage ) {
        Playlist alternatePlaylist = null;

        if( playlist != null ) {
            playlist.setPlaylistMode( mode );

            if( mode == PlaylistMode.SHUFFLE )
                playlist.shuffle();
        }

        if( audioService != null )
            alternatePlaylist = audioService.getPlaylist();

        if( alternatePlaylist != null ) {
            alternatePlaylist.setPlaylistMode( mode );

            if( mode == PlaylistMode.SHUFFLE ) {
                if( playlist != null ? !alternatePlaylist.hasSameOrder( playlist ) : true )
                    alternatePlaylist.shuffle();
            }
        }

        updateShuffleIndicator( mode );
        // Persisted as PLAYLIST_MODE in the AudioActivity preferences, which getShuffleMode reads
        // back; commit writes synchronously.
        SharedPreferences prefs = getSharedPreferences(
                "fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE );

        if( prefs != null ) {
            Editor editor = prefs.edit();

            if( editor != null ) {
                editor.putString( "PLAYLIST_MODE", mode.name() );
                editor.commit();
            }
        }

        // The options menu passes null so its changes stay silent; the indicator box passes a
        // message.
        if( toastMessage != null && toastMessage.length() > 0 )
            showToast( toastMessage );
    }

    void updateRepeatIndicator( RepeatMode mode ) {
        ImageView image = (ImageView) findViewById( R.id.indicator_repeat );

        if( image != null )
            switch( mode ) {
                case OFF:
                    image.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_off ) );
                    break;
                case ONE_TRACK:
                    image.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_one ) );
                    break;
                case ALL_TRACKS:
                    image.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_all ) );
                    break;
                default:
                    image.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_off ) );
                    break;
            }
    }

    /**
     * Sets repeat on the service and the activity playlist, updates the icon, persists REPEAT_MODE
     * in the AudioActivity preferences and toasts only when given a non-empty message.
     */
    private void setRepeatMode( RepeatMode mode, String toastMessage ) {
        if( audioService != null )
            audioService.setRepeatMode( mode );

        if( playlist != null )
            playlist.setRepeatMode( mode );

        updateRepeatIndicator( mode );
        SharedPreferences prefs = getSharedPreferences(
                "fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE );

        if( prefs != null ) {
            Editor editor = prefs.edit();

            if( editor != null ) {
                editor.putString( "REPEAT_MODE", mode.name() );
                editor.commit();
            }
        }

        if( toastMessage != null && toastMessage.length() > 0 )
            showToast( toastMessage );
    }

    /**
     * Reuses a single Toast, so rapid toggles replace the shown message instead of queuing new
     * toasts.
     */
    private void showToast( String message ) {
        if( message != null && message.length() > 0 ) {
            if( toast == null )
                toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );

            if( toast != null ) {
                toast.setText( message );
                toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible: pause only when playing is true and the service
     * holds this activity's playlist. Example: playing true while the service plays another
     * playlist still shows play.
     */
    void updatePlayPauseButtons( boolean playing ) {
        boolean isThisPlaylistPlaying = playing && isPlayingCurrentPlaylist();

        if( playButton == null )
            playButton = (ImageButton) findViewById( R.id.play );

        if( playButton != null ) {
            if( isThisPlaylistPlaying )
                playButton.setVisibility( View.GONE );
            else
                playButton.setVisibility( View.VISIBLE );
        }

        if( pauseButton == null )
            pauseButton = (ImageButton) findViewById( R.id.pause );

        if( pauseButton != null ) {
            if( isThisPlaylistPlaying )
                pauseButton.setVisibility( View.VISIBLE );
            else
                pauseButton.setVisibility( View.GONE );
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * cache service maps that URI to.
     */
    boolean hasCachedFile( String uri ) {
        return cacheService != null && uri != null && uri.length() > 0 &&
                new File( cacheService.getFilePath( uri ) ).exists();
    }

    /**
     * Starts the track at position: selects it in the playlist, hands the playlist to the service
     * and sends the play action with TRACK_INDEX. The item is read from the list adapter, so the
     * adapter must already be set; without an item or a service nothing is sent, although the
     * playlist index still changes.
     */
    void playTrack( int position ) {
        if( playlist != null )
            playlist.setCurrentIndex( position );

        AudioItem item = (AudioItem) getListAdapter().getItem( position );

        if( item != null && audioService != null ) {
            // Reset the service before starting the selected track.
            audioService.setPlaylist( playlist );
            audioService.syncPlaylist();
            audioService.setAutoResume( false );

            // Make the service start playing a track.
            Intent intent = new Intent( audioService.getPlayAction(),
                    null, this, audioService.getClass() );

            intent.putExtra( "fr.eldedex.corancomplet.extra.TRACK_INDEX", position );
            startService( intent );

            // Clearing the cached view makes the next updateSeekBar refill the title from the
            // service.
            trackTitle = null;

            // Before binding completes, the play intent doubles as the bind intent; once bound,
            // the seek bar is refreshed right away.
            if( !serviceBound ) {
                bindingPending = true;
                bindService( intent, audioConnection, Context.BIND_AUTO_CREATE );
            }
            else
                updateSeekBar();
        }
    }

    // Hands a loaded playlist to the service, keeping the service's current track where possible.
    void attachPlaylist( Playlist newPlaylist ) {
        // Without a service or a new playlist nothing happens. When the service has no playlist,
        // the new one is simply set.
        if( audioService != null && newPlaylist != null ) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if( servicePlaylist != null ) {
                // checkState runs before isIdentical and isSamePlaylist are used.
                Playlist.checkState();

                // Callers pass this.playlist, so this compares the service playlist with the new
                // one; a service on a different playlist keeps it and the method returns early.
                if( !servicePlaylist.isIdentical( playlist ) ) {
                    if( !servicePlaylist.isSamePlaylist( newPlaylist ) )
                        return;

                    // Finds the service's current track in the new playlist. Example: the service
                    // playlist at index 4 whose item matches the service's current item gives
                    // index 4. If the index is -1 or points elsewhere, the new playlist is
                    // searched for the item, then for its URI; a result of -1 leaves the new
                    // playlist's index unchanged.
                    int index = servicePlaylist.getCurrentIndex();

                    if( index == -1 || !AudioItem.isSame( servicePlaylist.getItem( index ),
                            audioService.getCurrentItem() ) ) {
                        AudioItem item = audioService.getCurrentItem();

                        if( item != null ) {
                            index = newPlaylist.indexOf( item );

                            if( index == -1 )
                                index = newPlaylist.indexOfUri( item.getUri() );
                        }
                        else
                            index = -1;
                    }

                    if( newPlaylist.isValidIndex( index ) )
                        newPlaylist.setCurrentIndex( index );
                }

                // Copies the service's player state into the new playlist before it replaces the
                // service's copy.
                newPlaylist.setPlayerState( audioService.getState() );
            }

            audioService.setPlaylist( newPlaylist );
            audioService.syncPlaylist();
        }
    }

    private void setTotalTime( String time ) {
        if( timeTotal == null )
            timeTotal = (TextView) findViewById( R.id.time_total );

        if( timeTotal != null )
            timeTotal.setText( time );
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName( int ringtoneType ) {
        String result = "";

        switch( ringtoneType ) {
            case RingtoneManager.TYPE_ALARM:
                result = getString( R.string.alarm_sound );
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString( R.string.notification_sound );
                break;
            case RingtoneManager.TYPE_RINGTONE:
                result = getString( R.string.ringtone );
                break;
            default:
                throw new IllegalArgumentException( "Invalid type: " + ringtoneType );
        }

        return result;
    }

    void setCurrentTime( String time ) {
        if( timeCurrent == null )
            timeCurrent = (TextView) findViewById( R.id.time_current );

        if( timeCurrent != null )
            timeCurrent.setText( time );
    }

    /**
     * statusText is updated even when the view is not found, so the receivers and
     * onSaveInstanceState still see the text.
     */
    final void setTrackTitle( String title ) {
        statusText = title;

        if( trackTitle == null )
            trackTitle = (TextView) findViewById( R.id.track_title );

        if( trackTitle != null )
            trackTitle.setText( title );
    }

    /**
     * Builds a playlist with this activity's id, modes and owner, parks it in the manager's static
     * slot and asks the manager to expand it from the track resource arrays and save the JSON file
     * afterwards; the spinner stays until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives. If the
     * builder returns null, a toast is shown and the list is bound to the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "fr.eldedex.corancomplet.Audio47545.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio47545_PlaylistManager.class );

        Playlist newPlaylist = new PlaylistExpander( this )
                .setId( "Audio47545/playlist_391880_62321_47545" )
                .setExpandMode( ExpandMode.AUTOMATIC )
                .setPlaylistMode( getShuffleMode() )
                .setRepeatMode( getRepeatMode() )
                .setOwner( getClass().getName() )
                .build();

        if( newPlaylist != null ) {
            // Stored before startService because the intent carries only resource ids, the
            // filename and the save flag, not the playlist.
            Audio47545_PlaylistManager.setCurrentPlaylist( newPlaylist );
            intent.putExtra( "fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio47545_track_files );
            intent.putExtra( "fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio47545_track_titles );
            intent.putExtra( "fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio47545_track_descriptions );
            intent.putExtra( "fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio47545_track_types );
            intent.putExtra( "fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", "Audio47545_playlist.json" );
            intent.putExtra( "fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
            startService( intent );
            showRefreshProgress();
        }
        else {
            Toast.makeText( this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG ).show();
            bindListAdapter( getListView() );
        }
    }

    /**
     * Preferences win: REPEAT_MODE defaults to OFF, so the mode is set whenever preferences exist,
     * and the playlist, service and OFF fallbacks apply only when getSharedPreferences returns
     * null. valueOf throws on an unrecognised stored name.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(
                "fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE );

        if( prefs != null ) {
            String value = prefs.getString( "REPEAT_MODE", RepeatMode.OFF.name() );

            mode = RepeatMode.valueOf( value );
        }

        if( mode == null ) {
            if( playlist != null )
                mode = playlist.getRepeatMode();
            else if( audioService != null )
                mode = audioService.getRepeatMode();
            else
                mode = RepeatMode.OFF;
        }

        return mode;
    }

    /**
     * Same rules as getRepeatMode with PLAYLIST_MODE and SEQUENTIAL as the default.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode mode = null;
        SharedPreferences prefs = getSharedPreferences(
                "fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE );

        if( prefs != null ) {
            String value = prefs.getString( "PLAYLIST_MODE",
                    PlaylistMode.SEQUENTIAL.name() );

            mode = PlaylistMode.valueOf( value );
        }

        if( mode == null ) {
            if( playlist != null )
                mode = playlist.getPlaylistMode();
            else if( audioService != null )
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        }

        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset (0 when no row is laid out) so
     * bindListAdapter can restore the scroll with setSelectionFromTop; with a playlist it also
     * stores player state and current track index.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt( 0 );
        int listTop = ( v == null ) ? 0 : v.getTop();
        SharedPreferences argPrefs = getPreferences( MODE_PRIVATE );

        if( argPrefs != null ) {
            Editor editor = argPrefs.edit();

            if( editor != null ) {
                editor.putInt( "listIndex", listIndex );
                editor.putInt( "listTop", listTop );

                if( playlist != null ) {
                    editor.putString( "playerState",
                            playlist.getPlayerState().name() );
                    editor.putInt( "currentTrack",
                            playlist.getCurrentIndex() );
                }

                editor.commit();
            }
        }
    }

    /**
     * True when the service holds the same playlist as this activity, whatever its player state;
     * false with no service or no playlist.
     */
    final boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist( audioService.getPlaylist() );
    }

    /**
     * Assumes a radio when TelephonyManager is unavailable; only PHONE_TYPE_NONE counts as having
     * none.
     */
    private boolean hasCellularRadio() {
        boolean result = true;
        TelephonyManager manager = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );

        if( manager != null ) {
            int phoneType = manager.getPhoneType();
            result = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }

        return result;
    }

    /**
     * Text priority: the service's now-playing text unless it is no_track, plus the current item's
     * shareable URI; else the activity playlist's current item through buildNowPlayingText; else
     * listening_to with the section title. Returns a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String shareText = "";

        if( audioService != null && audioService.hasTrack() ) {
            String trackTitle = audioService.getNowPlayingText();

            if( trackTitle != null && trackTitle.length() > 0 &&
                    !trackTitle.equals( getString( R.string.no_track ) ) )
                shareText = getString( R.string.listening_to, trackTitle );

            AudioItem item = audioService.getCurrentItem();

            if( item != null && item.hasShareableUri() ) {
                if( shareText.length() > 0 )
                    shareText += " ";

                shareText += item.getUri();
            }
        }
        else if( playlist != null && playlist.getCurrentIndex() != -1 )
            shareText = buildNowPlayingText( playlist.getCurrentItem() );

        // Reached when the service has a track but neither usable text nor a shareable URI, or
        // when no source applies at all.
        if( shareText.length() == 0 )
            shareText = getString( R.string.listening_to,
                    ActionBarHelper.getSectionTitle( this, Audio47545.this.themeMode ) );

        Intent sendIntent = new Intent( android.content.Intent.ACTION_SEND );

        sendIntent.setType( "text/plain" );
        sendIntent.putExtra( android.content.Intent.EXTRA_TEXT, shareText );
        return sendIntent;
    }

    /**
     * Swaps the refresh item for an indeterminate progress view; before the menu exists,
     * progressPending defers this to onCreateOptionsMenu and is saved across recreation.
     */
    private void showRefreshProgress() {
        if( refreshItem != null ) {
            refreshItem.setActionView( R.layout.actionbar_indeterminate_progress );
            progressPending = false;
        }
        else
            progressPending = true;
    }

    /**
     * Also clears any deferred request, so a spinner asked for before the menu existed will not
     * appear later.
     */
    final void hideRefreshProgress() {
        if( refreshItem != null )
            refreshItem.setActionView( null );

        progressPending = false;
    }

    /**
     * Refreshes seek bar, clock and buttons from the service; the bar is enabled only while the
     * service holds this playlist. With a track it sets max to the duration, the position (0:00
     * when -1), the total time (0:00 when -1), fills an unset title, and while playing posts
     * progressUpdater after 1000 ms. The view is looked up every call because onStop clears it.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) Audio47545.this.findViewById( R.id.seekbar );

        if( seekBar != null )
            if( audioService != null && isPlayingCurrentPlaylist() ) {
                seekBar.setEnabled( true );

                if( audioService.hasTrack() ) {
                    seekBar.setMax( audioService.getDuration() );

                    if( trackTitle == null )
                        setTrackTitle( audioService.getNowPlayingText() );

                    int position = audioService.getPosition();

                    if( position != -1 ) {
                        seekBar.setProgress( position );
                        setCurrentTime( TimeFormatter.format( position ) );
                    }
                    else {
                        seekBar.setProgress( 0 );
                        setCurrentTime( "0:00" );
                    }

                    int duration = audioService.getDuration();

                    if( duration != -1 )
                        setTotalTime( TimeFormatter.format( duration ) );
                    else
                        setTotalTime( "0:00" );

                    if( audioService.isPlaying() )
                        seekBar.postDelayed( progressUpdater, 1000 );
                }
                else
                    seekBar.setProgress( 0 );

                // A new listener is installed on each refresh, replacing any previous one.
                seekBar.setOnSeekBarChangeListener( new AudioListSeekBarListener( this ) );
                updatePlayPauseButtons( audioService.isPlaying() );
            }
            else
                seekBar.setEnabled( false );
    }

    /**
     * Parks the current playlist in the manager's static slot, since the intent carries only the
     * filename, and asks the manager to write the JSON file.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "fr.eldedex.corancomplet.Audio47545.PlaylistManager.action.SAVE",
                null, this, Audio47545_PlaylistManager.class );

        intent.putExtra( "fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", "Audio47545_playlist.json" );
        Audio47545_PlaylistManager.setCurrentPlaylist( playlist );
        startService( intent );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed( this );
        super.onBackPressed();
    }

    @Override
    public void onClick( View v ) {
        // Handles the transport buttons and the shuffle and repeat boxes whose listeners onCreate
        // registers; a null view does nothing.
        if( v != null ) {
            int id = v.getId();

            if( id == R.id.play ) {
                if( audioService != null ) {
                    // Play first switches the service to this playlist, then plays its current
                    // index, or 0 without a playlist.
                    audioService.setPlaylist( playlist );
                    audioService.syncPlaylist();
                    Intent intent = new Intent( audioService.getPlayAction(),
                            null, this, audioService.getClass() );

                    intent.putExtra( "fr.eldedex.corancomplet.extra.TRACK_INDEX",
                            ( playlist != null ) ? playlist.getCurrentIndex() : 0 );
                    intent.putExtra( "fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0 );
                    startService( intent );
                }
            }
            else if( id == R.id.pause ) {
                // Pause and stop go straight to the service without checking which playlist it
                // holds.
                if( audioService != null )
                    startService( new Intent( audioService.getPauseAction(),
                            null, this, audioService.getClass() ) );
            }
            else if( id == R.id.stop ) {
                if( audioService != null )
                    startService( new Intent( audioService.getStopAction(),
                            null, this, audioService.getClass() ) );
            }
            else if( id == R.id.prev ) {
                // When the service is on another playlist, previous and next only move this
                // playlist's selection and redraw the list, without starting playback.
                if( isPlayingCurrentPlaylist() )
                    startService( new Intent( audioService.getPreviousAction(),
                            null, this, audioService.getClass() ) );
                else if( playlist != null ) {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();

                    if( listAdapter != null )
                        listAdapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
            }
            else if( id == R.id.next ) {
                if( isPlayingCurrentPlaylist() )
                    startService( new Intent( audioService.getNextAction(),
                            null, this, audioService.getClass() ) );
                else if( playlist != null ) {
                    playlist.moveToNext( AdvanceReason.MANUAL );
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if( adapter != null )
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
            }
            else if( id == R.id.indicator_shuffle_box ) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, based on the stored mode.
                if( getShuffleMode() == PlaylistMode.SEQUENTIAL )
                    setShuffleMode( PlaylistMode.SHUFFLE,
                            getString( R.string.audio_shuffle_is_on ) );
                else
                    setShuffleMode( PlaylistMode.SEQUENTIAL,
                            getString( R.string.audio_shuffle_is_off ) );
            }
            else if( id == R.id.indicator_repeat_box ) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting the new mode
                // at each step.
                RepeatMode mode = getRepeatMode();

                switch( mode ) {
                    case OFF:
                        setRepeatMode( RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ) );
                        break;
                    case ONE_TRACK:
                        setRepeatMode( RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ) );
                        break;
                    case ALL_TRACKS:
                        setRepeatMode( RepeatMode.OFF, getString( R.string.repeat_is_off ) );
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected( android.view.MenuItem item ) {
        // Items carry the list position as item id and the action as group id, matching
        // onCreateContextMenu; listOffset turns the position into a playlist index. Ids of -1 and
        // unknown groups go to super, and every listed group counts as handled even when its guard
        // fails.
        boolean handled = false;
        int itemIndex = item.getItemId();

        if( itemIndex != -1 ) {
            itemIndex += listOffset;
            int menuCode = item.getGroupId();

            switch( menuCode ) {
                // The sound actions rerun their enabled checks, since the flags may differ from
                // when the menu was built.
                case CONTEXT_MENU_SET_RINGTONE:
                    if( ringtoneEnabled )
                        requestSetRingtone( itemIndex,
                                RingtoneManager.TYPE_RINGTONE );
                    break;
                case CONTEXT_MENU_SET_NOTIFICATION:
                    if( notificationEnabled )
                        requestSetRingtone( itemIndex,
                                RingtoneManager.TYPE_NOTIFICATION );
                    break;
                case CONTEXT_MENU_SET_ALARM:
                    if( alarmEnabled )
                        requestSetRingtone( itemIndex,
                                RingtoneManager.TYPE_ALARM );
                    break;
                case CONTEXT_MENU_STOP_TRACK:
                    // Stop, pause and restart reach the service only when it holds this playlist
                    // and the chosen index is its current track.
                    if( audioService != null && playlist != null )
                        if( playlist.isSamePlaylist( audioService.getPlaylist() ) &&
                                playlist.isCurrentIndex( itemIndex ) ) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume( false );
                            startService( new Intent( audioService.getStopAction(),
                                    null, this, audioService.getClass() ) );
                        }

                    break;
                case CONTEXT_MENU_RESTART_TRACK:
                    // For the current track, the service seeks to 0 and the cached progress for
                    // its URI is reset; for any other track only the cached progress is reset, and
                    // only with a bound cache service. The list redraws only when something
                    // changed.
                    if( audioService != null && playlist != null ) {
                        boolean updateNeeded = false;

                        if( playlist.isSamePlaylist( audioService.getPlaylist() ) &&
                                playlist.isCurrentIndex( itemIndex ) ) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume( false );
                            audioService.seekTo( 0 );
                            updateNeeded = true;

                            if( cacheService != null )
                                cacheService.setProgress( playlist.getUriAt( itemIndex ), 0 );
                        }
                        else if( cacheService != null ) {
                            cacheService.setProgress( playlist.getUriAt( itemIndex ), 0 );
                            updateNeeded = true;
                        }

                        if( updateNeeded ) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();

                            if( listAdapter != null )
                                listAdapter.notifyDataSetChanged();
                        }
                    }

                    break;
                case CONTEXT_MENU_SHARE_TRACK:
                    // Shares the chosen item's text; a missing playlist or item shows an error
                    // toast and starts nothing.
                    if( shareEnabled ) {
                        Intent shareIntent = null;

                        if( playlist != null ) {
                            AudioItem audioItem = playlist.getItem( itemIndex );

                            if( audioItem != null ) {
                                String shareText = buildNowPlayingText( audioItem );

                                if( shareText.length() == 0 )
                                    shareText = getString( R.string.listening_to,
                                            ActionBarHelper.getSectionTitle( Audio47545.this, Audio47545.this.themeMode ) );

                                shareIntent = new Intent( android.content.Intent.ACTION_SEND );
                                shareIntent.setType( "text/plain" );
                                shareIntent.putExtra( android.content.Intent.EXTRA_TEXT, shareText );
                            }
                            else
                                Toast.makeText( this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG ).show();
                        }
                        else
                            Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();

                        if( shareIntent != null )
                            startActivity( shareIntent );
                    }

                    break;
                case CONTEXT_MENU_TRACK_INFO:
                    if( playlist != null ) {
                        AudioItem audioItem = playlist.getItem( itemIndex );

                        if( audioItem != null ) {
                            boolean isStream = audioItem.getType().isLiveStream();

                            // The fetch starts in onPrepareDialog for DIALOG_GET_TRACK_INFO, which
                            // reads pendingTrack.
                            pendingTrack = audioItem;
                            showDialog( DIALOG_GET_TRACK_INFO );
                        }
                    }

                    break;
                case CONTEXT_MENU_DOWNLOAD:

                    // Only cacheable, non-live items are downloaded. With a bound cache service it
                    // is called directly, otherwise an intent starts AudioCacheService with the
                    // URI; the third download argument and the AUTOPLAY extra agree, false here
                    // and true for download-and-play.
                    if( playlist != null ) {
                        AudioItem audioItem = playlist.getItem( itemIndex );

                        if( audioItem != null ) {
                            if( audioItem.isCacheable() && !audioItem.getType().isLiveStream() )
                                if( cacheService != null )
                                    cacheService.download( audioItem.getUri(), false,
                                            false );
                                else {
                                    Intent intent = new Intent( "fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class );

                                    intent.putExtra( "fr.eldedex.corancomplet.extra.FROM_URI", audioItem.getUri() );
                                    intent.putExtra( "fr.eldedex.corancomplet.extra.AUTOPLAY", false );
                                    startService( intent );
                                }
                        }
                    }

                    break;
                case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
                    if( playlist != null ) {
                        AudioItem audioItem = playlist.getItem( itemIndex );

                        if( audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream() )
                            if( cacheService != null )
                                cacheService.download( audioItem.getUri(), false, true );
                            else {
                                Intent intent = new Intent( "fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class );

                                intent.putExtra( "fr.eldedex.corancomplet.extra.FROM_URI", audioItem.getUri() );
                                intent.putExtra( "fr.eldedex.corancomplet.extra.AUTOPLAY", true );
                                startService( intent );
                            }
                    }

                    break;
                case CONTEXT_MENU_CANCEL_DOWNLOAD:
                    // Cancelling needs a bound cache service; there is no intent fallback.
                    if( playlist != null && cacheService != null ) {
                        AudioItem audioItem = playlist.getItem( itemIndex );

                        if( audioItem != null )
                            cacheService.cancelDownload( audioItem.getUri() );
                    }

                    break;
                case CONTEXT_MENU_CLEAR_CACHE:
                    // Deleting calls the bound cache service or, without one, starts
                    // AudioCacheService with the DELETE action.
                    if( playlist != null ) {
                        AudioItem audioItem = playlist.getItem( itemIndex );

                        if( audioItem != null )
                            if( cacheService != null )
                                cacheService.deleteCachedFile( audioItem.getUri() );
                            else {
                                Intent intent = new Intent( "fr.eldedex.corancomplet.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class );

                                intent.putExtra( "fr.eldedex.corancomplet.extra.FROM_URI", audioItem.getUri() );
                                startService( intent );
                            }
                    }

                    break;
                case CONTEXT_MENU_PLAY_CHOICE:
                    // playTrack reads its item from the list adapter, so the index must also be
                    // valid as an adapter position.
                    playTrack( itemIndex );
                    break;
                case CONTEXT_MENU_PLAY_TRACK:
                    playTrack( itemIndex );
                    break;
                case CONTEXT_MENU_PAUSE_TRACK:
                    if( audioService != null && playlist != null )
                        if( playlist.isSamePlaylist( audioService.getPlaylist() ) &&
                                playlist.isCurrentIndex( itemIndex ) ) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume( false );
                            startService( new Intent( audioService.getPauseAction(),
                                    null, this, audioService.getClass() ) );
                        }

                    break;
                default:
                    return super.onContextItemSelected( item );
            }

            handled = true;
        }
        else
            handled = super.onContextItemSelected( item );

        return handled;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // Order: content view, controls stub, button listeners, themed action bar, context menu
        // and background image, fields restored from the bundle, the choice of how to obtain the
        // playlist, then the music volume stream, lifecycle helper, app startup and display
        // rotation.
        super.onCreate( savedInstanceState );
        setContentView( R.layout.audio_list );
        // The controls layout is inflated into the stub; if inflation returns nothing the stub is
        // hidden.
        ViewStub stub = (ViewStub) Audio47545.this.findViewById( R.id.music_controls );

        if( stub != null ) {
            stub.setLayoutResource( R.layout.music_controls );
            stub.setInflatedId( View.NO_ID );
            View inflated = stub.inflate();

            if( inflated == null )
                stub.setVisibility( View.GONE );
            else {
                TextView titleView = (TextView) inflated.findViewById( R.id.track_title );

                if( titleView != null )
                    try {
                        // An unparseable colour is ignored and the title keeps its default colour.
                        titleView.setTextColor( ColorParser.parse( "#bebebe" ) );
                    }
                    catch( IllegalArgumentException ex ) {
                    }
            }
        }

        if( playButton == null )
            playButton = (ImageButton) findViewById( R.id.play );

        if( playButton != null )
            playButton.setOnClickListener( this );

        if( pauseButton == null )
            pauseButton = (ImageButton) findViewById( R.id.pause );

        if( pauseButton != null )
            pauseButton.setOnClickListener( this );

        ImageButton prevButton = (ImageButton) findViewById( R.id.prev );

        if( prevButton != null )
            prevButton.setOnClickListener( this );

        ImageButton nextButton = (ImageButton) findViewById( R.id.next );

        if( nextButton != null )
            nextButton.setOnClickListener( this );

        View shuffleIndicator = findViewById( R.id.indicator_shuffle_box );

        if( shuffleIndicator != null )
            shuffleIndicator.setOnClickListener( this );

        View repeatIndicator = findViewById( R.id.indicator_repeat_box );

        if( repeatIndicator != null )
            repeatIndicator.setOnClickListener( this );

        // Looked up only while unset, so a value already present is kept.
        if( this.themeMode == -1 )
            this.themeMode = ActionBarHelper.findSectionId( this );

        ActionBar actionBar = getSupportActionBar();

        if( actionBar != null ) {
            ActionBarHelper.setupActionBar( actionBar, false,
                    themeHelper.shouldUseHomeAsUp( this, "classic" ) );
            ActionBarHelper.applyTheme( this, actionBar, this.themeMode );
        }

        ListView listView = getListView();

        registerForContextMenu( listView );
        // True when a track-info fetch was in progress before recreation; together with
        // showingTrackInfo it forces a maxAge of 0 below.
        boolean doingMetadataUpdate = false;
        imageView = (ImageView) findViewById( R.id.background_image );

        if( imageView != null )
            ImageLoader.load( imageView, this.getResources(), R.drawable.audio47545_background_image );

        if( savedInstanceState != null ) {
            showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
            pendingTrack = savedInstanceState.getParcelable( "GettingTrackInfo" );

            if( pendingTrack != null )
                doingMetadataUpdate = true;

            trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
            trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
            trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
            trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
            trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
            trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
            trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );
            statusText = savedInstanceState.getString( "StatusText" );

            if( statusText != null )
                setTrackTitle( statusText );

            progressPending = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
            needRefreshAction = savedInstanceState.getBoolean( "NeedRefreshAction" );
            playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
        }

        // Cleared on every creation, so the bindListAdapter auto-start never fires from creation
        // alone.
        selectionPending = false;

        // Three paths. Manager idle and playlist expandable: load the saved playlist and wait for
        // PlaylistManagerReceiver. Manager idle and not expandable: build the playlist from the
        // resource arrays and bind now. Manager busy: wait for its broadcast, recomputing the
        // flags only on a first creation and showing the spinner while it expands.
        if( !Audio47545_PlaylistManager.isLoadingOrExpanding( this ) ) {
            playlistExpandable = Playlist.isExpandable( this,
                    R.array.Audio47545_track_types, R.array.Audio47545_track_files );

            if( playlistExpandable ) {
                needRefreshAction = true;
                // 0 while track info is shown or fetched, otherwise 86400000 milliseconds, one
                // day.
                long maxAge = 0;

                if( !showingTrackInfo && !doingMetadataUpdate )
                    maxAge = 86400000L;

                loadPlaylist( maxAge );
            }
            else {
                playlist = new PlaylistExpander( this )
                        .setId( "Audio47545/playlist_391880_62321_47545" )
                        .setTracks( this,
                                R.array.Audio47545_track_files,
                                R.array.Audio47545_track_titles,
                                R.array.Audio47545_track_descriptions,
                                R.array.Audio47545_track_types )
                        .setExpandMode( ExpandMode.AUTOMATIC )
                        .setPlaylistMode( getShuffleMode() )
                        .setRepeatMode( getRepeatMode() )
                        .setOwner( getClass().getName() )
                        .build();
                bindListAdapter( listView );
            }
        }
        else {
            if( savedInstanceState == null ) {
                playlistExpandable = Playlist.isExpandable( this,
                        R.array.Audio47545_track_types, R.array.Audio47545_track_files );
                needRefreshAction = playlistExpandable;
            }

            if( Audio47545_PlaylistManager.isExpanding( this ) )
                showRefreshProgress();
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream( AudioManager.STREAM_MUSIC );
        ActivityLifecycleHelper.onCreate( this,
                (LinearLayout) findViewById( R.id.contentLayout ) );
        AppStartup.run( this );
        WindowManager windowManager = (WindowManager) getSystemService( Context.WINDOW_SERVICE );
        Display defaultDisplay = windowManager.getDefaultDisplay();

        if( defaultDisplay != null )
            this.displayRotation = defaultDisplay.getRotation();
    }

    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenuInfo menuInfo ) {
        // Items use info.position as item id and the action as group id. Entries are added only
        // for a valid index, and the ringtone entry also needs a phone radio; an index whose item
        // is null still gets the sound and share entries under a generic title.
        super.onCreateContextMenu( menu, v, menuInfo );
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;

        if( playlist != null && playlist.isValidIndex( index ) ) {
            AudioItem audioItem = playlist.getItem( index );

            if( audioItem != null ) {
                menu.setHeaderTitle( audioItem.getTitle() );
                menu.add( CONTEXT_MENU_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info );
            }
            else
                menu.setHeaderTitle( R.string.audio_context_menu_title );

            if( ringtoneEnabled && hasCellularRadio() )
                menu.add( CONTEXT_MENU_SET_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone );

            if( notificationEnabled )
                menu.add( CONTEXT_MENU_SET_NOTIFICATION, info.position, 0,
                        R.string.audio_context_menu_notification_sound );

            if( alarmEnabled )
                menu.add( CONTEXT_MENU_SET_ALARM, info.position, 0,
                        R.string.audio_context_menu_alarm_sound );

            if( shareEnabled )
                menu.add( CONTEXT_MENU_SHARE_TRACK, info.position, 0,
                        R.string.audio_context_menu_share );
        }
    }

    @Override
    protected Dialog onCreateDialog( int id ) {
        // Dialogs are created once per id and refilled in onPrepareDialog; the track-info view is
        // kept in trackInfoView for that.
        Dialog dialog;

        switch( id ) {
            case 0:
                dialog = AboutDialog.createAboutDialog( this );
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from( this );

                trackInfoView = inflater.inflate( R.layout.audio_track_info, null );
                AlertDialog.Builder builder = new AlertDialog.Builder( this );

                builder.setTitle( R.string.track_info_dialog_title )
                        .setView( trackInfoView )
                        .setPositiveButton( android.R.string.ok, new AudioListDismissListener( this ) )
                        .setOnCancelListener( new AudioListCancelListener( this ) );
                dialog = builder.create();
                break;
            case DIALOG_GET_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog( this );

                progressDialog.setMessage( getString( R.string.getting_track_info ) );
                progressDialog.setIndeterminate( true );
                progressDialog.setOnCancelListener(
                        new AudioListCancelTaskListener( this ) );
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog( id );
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate( R.menu.audio_list_options_menu, menu );

        // The share provider gets an intent built now from the current playback; without
        // shareMenuEnabled the share item is removed.
        if( shareMenuEnabled ) {
            MenuItem shareItem = menu.findItem( R.id.share );

            if( shareItem != null ) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();

                if( shareProvider != null ) {
                    shareProvider.setShareHistoryFileName( "share_history.xml" );
                    shareProvider.setShareIntent( createShareIntent() );
                }
            }
        }
        else
            menu.removeItem( R.id.share );

        inflater.inflate( R.menu.default_options_menu, menu );

        // The refresh item is kept only when needRefreshAction is set, and a deferred spinner
        // request is applied once the item exists.
        if( needRefreshAction ) {
            refreshItem = menu.findItem( R.id.refresh );

            if( progressPending )
                showRefreshProgress();
        }
        else {
            refreshItem = null;
            menu.removeItem( R.id.refresh );
        }

        return super.onCreateOptionsMenu( menu );
    }

    @Override
    protected void onDestroy() {
        // Cancels the track-info task, drops the service and pending-item references and clears
        // the background image drawables.
        ActivityLifecycleHelper.onDestroy( this );
        super.onDestroy();

        if( trackInfoLoader != null ) {
            trackInfoLoader.cancel( true );
            trackInfoLoader = null;
        }

        pendingTrack = null;
        audioService = null;

        if( imageView != null ) {
            imageView.setImageDrawable( null );
            imageView.setBackgroundDrawable( null );
            imageView = null;
        }
    }

    @Override
    protected void onListItemClick( ListView l, View v, int position, long id ) {
        // Negative indexes are skipped; any other index goes to playTrack.
        int index = position + listOffset;

        if( index >= 0 )
            playTrack( index );

        super.onListItemClick( l, v, position, id );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // Items not marked handled fall through to ActionBarHelper and then super; the shuffle
        // items apply the mode but stay unhandled, and the repeat items count as handled only with
        // a playlist.
        boolean handled = false;
        boolean optionHandled = false;

        switch( item.getItemId() ) {
            case R.id.stop:
                if( this.audioService != null )
                    startService( new Intent( this.audioService.getStopAction(),
                            null, Audio47545.this, this.audioService.getClass() ) );
                optionHandled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before re-expanding so bindListAdapter can restore
                // it after PLAYLIST_EXPANDED.
                saveListPosition();
                expandPlaylist();
                optionHandled = true;
                break;
            case R.id.goto_current_track:
                if( playlist != null ) {
                    AudioService currentService = this.audioService;
                }

                Toast.makeText( this, R.string.no_current_track,
                        Toast.LENGTH_LONG ).show();
                optionHandled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode( PlaylistMode.SHUFFLE, null );
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode( PlaylistMode.SEQUENTIAL, null );
                break;
            case R.id.repeat_mode_off:
                if( playlist != null ) {
                    setRepeatMode( RepeatMode.OFF, null );
                    optionHandled = true;
                }

                break;
            case R.id.repeat_mode_single:
                if( playlist != null ) {
                    setRepeatMode( RepeatMode.ONE_TRACK, null );
                    optionHandled = true;
                }

                break;
            case R.id.repeat_mode_all:
                if( playlist != null ) {
                    setRepeatMode( RepeatMode.ALL_TRACKS, null );
                    optionHandled = true;
                }

                break;
            case R.id.share:
                // Builds a fresh share intent from the current state each time.
                startActivity( createShareIntent() );
                optionHandled = true;
                break;
            default:
                break;
        }

        if( optionHandled )
            handled = true;
        else if( ActionBarHelper.handleOptionsItem( this, item ) )
            handled = true;
        else if( super.onOptionsItemSelected( item ) )
            handled = true;

        return handled;
    }

    @Override
    protected void onPause() {
        // Saves scroll and player state every time the activity leaves the foreground.
        ActivityLifecycleHelper.onPause( this );
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog( int id, Dialog dialog ) {
        // For DIALOG_TRACK_INFO, fills the view from the trackInfo fields while showingTrackInfo
        // is set. A missing title shows track_has_no_title; for each optional field the heading,
        // separator line and text are shown together only when the value is non-empty, otherwise
        // all three are hidden.
        super.onPrepareDialog( id, dialog );

        if( id == DIALOG_TRACK_INFO ) {
            if( showingTrackInfo && trackInfoView != null ) {
                TextView textView = (TextView) trackInfoView.findViewById( R.id.title_text );

                if( textView != null )
                    if( trackInfoTitle != null && trackInfoTitle.length() > 0 )
                        textView.setText( trackInfoTitle );
                    else
                        textView.setText( getString( R.string.track_has_no_title ) );

                View heading = trackInfoView.findViewById( R.id.artist_heading );
                View line = trackInfoView.findViewById( R.id.artist_line );
                textView = (TextView) trackInfoView.findViewById( R.id.artist_text );

                if( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
                    if( heading != null )
                        heading.setVisibility( View.VISIBLE );

                    if( line != null )
                        line.setVisibility( View.VISIBLE );

                    if( textView != null ) {
                        textView.setText( trackInfoArtist );
                        textView.setVisibility( View.VISIBLE );
                    }
                }
                else {
                    if( heading != null )
                        heading.setVisibility( View.GONE );

                    if( line != null )
                        line.setVisibility( View.GONE );

                    if( textView != null )
                        textView.setVisibility( View.GONE );
                }

                heading = trackInfoView.findViewById( R.id.album_heading );
                line = trackInfoView.findViewById( R.id.album_line );
                textView = (TextView) trackInfoView.findViewById( R.id.album_text );

                if( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
                    if( heading != null )
                        heading.setVisibility( View.VISIBLE );

                    if( line != null )
                        line.setVisibility( View.VISIBLE );

                    if( textView != null ) {
                        textView.setText( trackInfoAlbum );
                        textView.setVisibility( View.VISIBLE );
                    }
                }
                else {
                    if( heading != null )
                        heading.setVisibility( View.GONE );

                    if( line != null )
                        line.setVisibility( View.GONE );

                    if( textView != null )
                        textView.setVisibility( View.GONE );
                }

                heading = trackInfoView.findViewById( R.id.year_heading );
                line = trackInfoView.findViewById( R.id.year_line );
                textView = (TextView) trackInfoView.findViewById( R.id.year_text );

                if( trackInfoYear != null && trackInfoYear.length() > 0 ) {
                    if( heading != null )
                        heading.setVisibility( View.VISIBLE );

                    if( line != null )
                        line.setVisibility( View.VISIBLE );

                    if( textView != null ) {
                        textView.setText( trackInfoYear );
                        textView.setVisibility( View.VISIBLE );
                    }
                }
                else {
                    if( heading != null )
                        heading.setVisibility( View.GONE );

                    if( line != null )
                        line.setVisibility( View.GONE );

                    if( textView != null )
                        textView.setVisibility( View.GONE );
                }

                heading = trackInfoView.findViewById( R.id.shoutcast_heading );
                line = trackInfoView.findViewById( R.id.shoutcast_line );
                textView = (TextView) trackInfoView.findViewById( R.id.shoutcast_text );

                if( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
                    if( heading != null )
                        heading.setVisibility( View.VISIBLE );

                    if( line != null )
                        line.setVisibility( View.VISIBLE );

                    if( textView != null ) {
                        textView.setText( trackInfoShoutcast );
                        textView.setVisibility( View.VISIBLE );
                    }
                }
                else {
                    if( heading != null )
                        heading.setVisibility( View.GONE );

                    if( line != null )
                        line.setVisibility( View.GONE );

                    if( textView != null )
                        textView.setVisibility( View.GONE );
                }

                heading = trackInfoView.findViewById( R.id.description_heading );
                line = trackInfoView.findViewById( R.id.description_line );
                textView = (TextView) trackInfoView.findViewById( R.id.description_text );

                if( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
                    if( heading != null )
                        heading.setVisibility( View.VISIBLE );

                    if( line != null )
                        line.setVisibility( View.VISIBLE );

                    if( textView != null ) {
                        textView.setText( trackInfoDescription );
                        textView.setVisibility( View.VISIBLE );
                        // The scroll runnable is posted, so it runs after this pass rather than
                        // during it.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById( R.id.scrollview );

                        if( scrollView != null )
                            scrollView.post( new AudioListScrollRunnable( this, scrollView ) );
                    }
                }
                else {
                    if( heading != null )
                        heading.setVisibility( View.GONE );

                    if( line != null )
                        line.setVisibility( View.GONE );

                    if( textView != null )
                        textView.setVisibility( View.GONE );
                }
            }
        }
        else if( id == DIALOG_GET_TRACK_INFO ) {
            AudioItem audioItem = pendingTrack;

            // Live streams use StreamInfoTask; bundled assets are read from the playlist folder;
            // other items use RemoteInfoTask. trackInfoLoader keeps the task so onDestroy can
            // cancel it.
            if( audioItem != null ) {
                if( audioItem.getType().isLiveStream() ) {
                    pendingTrack = audioItem;
                    AudioInfoCallback callback = new AudioInfoCallback( this, audioItem );
                    StreamInfoTask task = new StreamInfoTask( callback );

                    trackInfoLoader = task;
                    task.execute( new String[]{ audioItem.getUri() } );
                }
                else {
                    pendingTrack = audioItem;
                    AudioListMetadataCallback callback = new AudioListMetadataCallback( this, audioItem );

                    // Example: URI a.mp3 with folder f opens asset f/a.mp3; a null or empty folder
                    // uses the URI as it is. If opening fails, the task and pending item are
                    // dropped and AudioListShowTrackInfoRunnable is posted for the item instead.
                    if( audioItem.isAsset() ) {
                        MetadataExtractTask task = new MetadataExtractTask( callback );

                        trackInfoLoader = task;

                        try {
                            String filename = audioItem.getUri();
                            String folder = ( playlist != null ) ? playlist.getFolder() : null;

                            if( folder != null && !"".equals( folder ) )
                                filename = folder + "/" + filename;

                            AssetFileDescriptor afd = getAssets().openFd( filename );

                            task.execute( new AssetFileDescriptor[]{ afd } );
                        }
                        catch( IOException e ) {
                            e.printStackTrace();
                            trackInfoLoader = null;
                            pendingTrack = null;

                            if( handler != null )
                                handler.post( new AudioListShowTrackInfoRunnable( this, audioItem ) );
                        }
                    }
                    else {
                        RemoteInfoTask task = new RemoteInfoTask( callback );

                        trackInfoLoader = task;
                        task.execute( new String[]{ audioItem.getUri() } );
                    }
                }
            }
            else if( handler != null )
                handler.post( new AudioListTrackInfoErrorToast( this ) );
        }
    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu ) {
        // Checks the submenu entries matching the stored shuffle and repeat modes each time the
        // menu is shown.
        MenuItem shuffleItem = menu.findItem( R.id.shuffle_mode );

        if( shuffleItem != null ) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();

            if( shuffleMenu != null ) {
                MenuItem modeItem = null;

                if( getShuffleMode() == PlaylistMode.SEQUENTIAL )
                    modeItem = shuffleMenu.findItem( R.id.shuffle_mode_off );
                else
                    modeItem = shuffleMenu.findItem( R.id.shuffle_mode_on );

                if( modeItem != null )
                    modeItem.setChecked( true );
            }
        }

        MenuItem repeatItem = menu.findItem( R.id.repeat_mode );

        if( repeatItem != null ) {
            SubMenu repeatMenu = repeatItem.getSubMenu();

            if( repeatMenu != null ) {
                RepeatMode mode = getRepeatMode();
                int menuItemId = R.id.repeat_mode_off;

                switch( mode ) {
                    case OFF:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem submenuItem = repeatMenu.findItem( menuItemId );

                if( submenuItem != null )
                    submenuItem.setChecked( true );
            }
        }

        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    protected void onRestart() {
        // For expandable playlists only: status EXPANDED starts a new expansion, SAVED reloads
        // with a one-day maximum age, and any other status does nothing.
        super.onRestart();

        if( playlistExpandable ) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio47545_PlaylistManager.getStatus( this );

            if( status == PlaylistStatus.EXPANDED )
                expandPlaylist();
            else if( status == PlaylistStatus.SAVED )
                loadPlaylist( 86400000L );
        }
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState ) {
        super.onRestoreInstanceState( savedInstanceState );
        // Kept until onResume, which applies it to the list view.
        savedListState = savedInstanceState.getParcelable( "listState" );
    }

    @Override
    protected void onResume() {
        super.onResume();

        if( savedListState != null ) {
            getListView().onRestoreInstanceState( savedListState );
            savedListState = null;
        }

        ActivityLifecycleHelper.onResume( this );
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is being retained for a configuration change.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        // Keys must match the ones onCreate reads; GettingTrackInfo is stored only when set, so a
        // missing key restores null.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable( "listState", savedListState );

        if( pendingTrack != null )
            outState.putParcelable( "GettingTrackInfo", pendingTrack );

        outState.putBoolean( "ShowingTrackInfo", showingTrackInfo );

        if( showingTrackInfo && trackInfoView != null ) {
            View scrollView = trackInfoView.findViewById( R.id.scrollview );

            if( scrollView != null ) {
                // The scroll offset is read from the live dialog only while it is showing;
                // otherwise the earlier value is not written.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt( "TrackInfoScrollY", trackInfoScrollY );
            }
        }

        outState.putString( "TrackInfoTitle", trackInfoTitle );
        outState.putString( "TrackInfoAlbum", trackInfoAlbum );
        outState.putString( "TrackInfoArtist", trackInfoArtist );
        outState.putString( "TrackInfoYear", trackInfoYear );
        outState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
        outState.putString( "TrackInfoDescription", trackInfoDescription );
        outState.putBoolean( "StartProgressWhenActionReady", progressPending );
        outState.putBoolean( "NeedRefreshAction", needRefreshAction );
        outState.putBoolean( "PlaylistIsExpandable", playlistExpandable );
        outState.putString( "StatusText", statusText );
    }

    @Override
    protected void onStart() {
        // Binds the audio service unless already bound or binding, registers the three receivers
        // when not yet registered, and refreshes the seek bar; onStop undoes the binding and the
        // receivers, so they are live only between onStart and onStop.
        super.onStart();
        ActivityLifecycleHelper.onStart( this );
        ActionBarHelper.updateActionBar( getSupportActionBar(), this.themeMode );
        playerType = PodcastPreferences.getPlayerType( this );

        // bindingPending prevents a second bind when onStart runs again before the connection is
        // marked bound.
        if( !serviceBound && !bindingPending ) {
            bindingPending = true;
            Intent intent = new Intent( "fr.eldedex.corancomplet.audio.action.START",
                    null, this, AudioService.class );

            intent.putExtra( "fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0 );
            bindService( intent, audioConnection, Context.BIND_AUTO_CREATE );
        }

        if( audioServiceReceiver == null ) {
            IntentFilter filter = new IntentFilter(
                    "fr.eldedex.corancomplet.broadcast.STATE_CHANGED" );

            filter.addAction( "fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED" );
            filter.addAction( "fr.eldedex.corancomplet.broadcast.POSITION_CHANGED" );
            filter.addAction( "fr.eldedex.corancomplet.broadcast.TRACK_CHANGED" );
            filter.addAction( "fr.eldedex.corancomplet.broadcast.ERROR" );
            filter.addCategory( "android.intent.category.DEFAULT" );
            audioServiceReceiver = new Audio47545$AudioServiceReceiver( this );

            if( audioServiceReceiver != null )
                registerReceiver( audioServiceReceiver, filter );
        }

        if( setRingtoneReceiver == null ) {
            IntentFilter filter = new IntentFilter(
                    "fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET" );

            filter.addAction( "fr.eldedex.corancomplet.SetRingtoneService.ERROR" );
            filter.addCategory( "android.intent.category.DEFAULT" );
            setRingtoneReceiver = new Audio47545$SetRingtoneReceiver( this );

            if( setRingtoneReceiver != null )
                registerReceiver( setRingtoneReceiver, filter );
        }

        if( playlistManagerReceiver == null ) {
            IntentFilter filter = new IntentFilter(
                    "fr.eldedex.corancomplet.Audio47545.PlaylistManager.broadcast.PLAYLIST_LOADED" );

            filter.addAction( "fr.eldedex.corancomplet.Audio47545.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
            filter.addAction( "fr.eldedex.corancomplet.Audio47545.PlaylistManager.broadcast.PLAYLIST_SAVED" );
            filter.addAction( "fr.eldedex.corancomplet.Audio47545.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
            filter.addAction( "fr.eldedex.corancomplet.Audio47545.PlaylistManager.broadcast.ERROR" );
            filter.addCategory( Intent.CATEGORY_DEFAULT );
            playlistManagerReceiver = new Audio47545$PlaylistManagerReceiver( this );

            if( playlistManagerReceiver != null )
                registerReceiver( playlistManagerReceiver, filter );
        }

        updateSeekBar();
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding, cancels
        // the cache refresh task, unbinds the service, unregisters each receiver and drops cached
        // view references.
        super.onStop();

        if( playlistExpandable )
            if( !Audio47545_PlaylistManager.isSavingOrExpanding( this ) )
                savePlaylist();

        if( cacheRefreshTask != null ) {
            cacheRefreshTask.cancel( true );
            cacheRefreshTask = null;
        }

        if( serviceBound ) {
            unbindService( audioConnection );
            serviceBound = false;
            bindingPending = false;
        }

        if( audioServiceReceiver != null ) {
            unregisterReceiver( audioServiceReceiver );
            audioServiceReceiver = null;
        }

        if( setRingtoneReceiver != null ) {
            unregisterReceiver( setRingtoneReceiver );
            setRingtoneReceiver = null;
        }

        if( playlistManagerReceiver != null ) {
            unregisterReceiver( playlistManagerReceiver );
            playlistManagerReceiver = null;
        }

        // Both views are looked up again later; a null trackTitle also makes updateSeekBar refill
        // the title from the service.
        trackTitle = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop( this );
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
