/*
 * Activity that lists a fixed set of audio tracks described by resource arrays, plays them through
 * a bound AudioService, and shows play, pause, seek, shuffle and repeat controls. When the tracks
 * are expandable, the playlist comes from the Audio63072_PlaylistManager service: the activity
 * sends LOAD, EXPAND or SAVE requests, the playlist itself passes through the manager's static
 * current-playlist slot, and replies arrive as broadcasts on receiver classes that call back into
 * this activity's package-visible fields and methods. onStart binds the service and registers
 * those receivers, and onStop undoes both, so the broadcasts only arrive between the two. Shuffle
 * and repeat modes live in shared preferences; the list scroll position lives in the activity's
 * own preferences.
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
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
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

public class Audio63072 extends SherlockListActivity 
	implements View.OnClickListener
{
    static boolean verbose = true;

    private ServiceConnection audioConnection = new SecondaryAudioServiceConnection(this);
    private ServiceConnection cacheConnection = new SecondaryCacheServiceConnection(this);
        
    /**
     * Drives the blinking current-time display: startTimeBlink starts it when playback pauses, and
     * resetTimeBlink stops it.
     */
    Ticker ticker = new Ticker(new SecondaryBlinkRunnable(this));
    
    private static HomeUpChecker sThemeHelper = new HomeUpChecker();
    
    /**
     * Posted on the seek bar one second after each updateSeekBar call that finds the service
     * playing.
     */
    Runnable progressRunnable = new SecondaryProgressUpdateRunnable(this); 
        
    /**
     * Each receiver is created and registered in onStart, then unregistered and set to null in
     * onStop; a null field means it is not registered.
     */
    private Audio63072$SetRingtoneReceiver setRingtoneReceiver;
    private Audio63072$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio63072$AudioServiceReceiver audioServiceReceiver;
    
    /**
     * Whether the tracks come from the playlist manager. It is decided in onCreate, kept across
     * recreation, and checked by onStop before saving and by onRestart before reloading.
     */
    private boolean playlistExpandable;
    private boolean shareEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean ringtoneEnabled = true;
    /**
     * serviceBound is cleared in onStop. bindRequested blocks a second bindService call while a
     * bind is outstanding, both in onStart and in playTrack.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    boolean timeHidden = false;
    boolean cacheBound;
        
    /**
     * When true, the next updateListAdapter call that has a service starts track 0 if the service
     * is stopped or on another playlist, then clears the flag.
     */
    boolean needsListRefresh;
    Playlist playlist;
    CacheStore cacheStore;
    private Toast toast = null;
    private ImageView backgroundImage;
    private TextView trackTitleView;
    TextView currentTimeView;
    private TextView totalTimeView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 until onCreate looks the section up; used for the action bar theme and as the fallback
     * share text.
     */
    int sectionId = -1;
    
    private PlayerType playerType = PlayerType.STREAM;
    private final Handler handler = new Handler();
    /**
     * List scroll state held from onRestoreInstanceState until onResume applies it.
     */
    private Parcelable savedListState;
    private MenuItem refreshMenuItem;
    /**
     * Set when a refresh spinner is requested before the refresh menu item exists;
     * onCreateOptionsMenu shows it then.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its Refresh item; set for expandable playlists and kept
     * across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Added to every list position to turn it into a playlist index.
     */
    private int listOffset;
    private int displayRotation = -1;
    private boolean shareMenuEnabled = true;
    /**
     * Last text passed to setTrackTitle, kept even when no title view is found. It is saved in
     * instance state and compared with the no-track text by the receivers.
     */
    String statusText;
    
    /**
     * The track info fields below are saved in onSaveInstanceState and restored in onCreate, so
     * the info dialog survives recreation.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info dialog 3 is fetching; onPrepareDialog reads it to choose a task.
     */
    AudioItem pendingTrackInfoItem;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private CacheRefreshTask2 cacheTask;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    
    /**
     * Set to null in onDestroy; callers check it for null before use.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    
    /**
     * Track info task in flight; onDestroy cancels it.
     */
    TrackLoadTask currentTask;
    
    /**
     * Content view of dialog 2, created in onCreateDialog and read by onPrepareDialog and
     * onSaveInstanceState.
     */
    private View trackInfoView;
    
    /**
     * Builds the share text for one item: the title, then whichever of album, artist and year
     * exist in parentheses, then the URI when it is shareable; an item with no title gives the URI
     * alone. For example, title T, album A, no artist and year Y give "T (A, Y)". The result
     * always goes through the listening_to format, including when item is null.
     */
    private String buildTrackLabel(AudioItem item)
    {
        String text = "";
        
        if (item != null) {
            text = item.getTitle();
            if ( (text != null) && (text.length() > 0) ) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                
                boolean hasAny = hasAlbum || hasArtist || hasYear;
                
                if (hasAny) {
                    text += " (";
                    
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + artist;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasArtist) {
                        text += artist;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    
                    text += ")";
                }
                
                if (item.hasShareableUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                String url = item.getUri();
                if ( (url == null) || (url.length() <= 0) ) {
                    text = "";
                } else {
                    text = item.getUri();
                }
            }
        }
        
        return getString(R.string.listening_to, text);
    }
        
    /**
     * Checks, in order, that external storage is mounted, that a playlist and a valid item exist,
     * that the item isn't a live stream, and that a ringtone isn't requested while
     * isNotCellularPhone() returns false; each failure shows a long toast. Otherwise the work goes
     * to SetRingtoneService, whose result broadcasts reach SetRingtoneReceiver. type must be one
     * of the three RingtoneManager types handled by getRingtoneTypeLabel, which throws on any
     * other value.
     */
    private void setAsRingtone(int playlistIndex, int type)
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem audioItem = null;
            
            if (playlist != null) {
                // An out-of-range index leaves audioItem null, which leads to the
                // could-not-get-item toast.
                if (playlist.isValidIndex(playlistIndex)) {
                    audioItem = playlist.getItem(playlistIndex);
                }
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        if (!(isNotCellularPhone()) && (type == RingtoneManager.TYPE_RINGTONE)) {
                            Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
    
                            intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_TYPE", type);
    
                            startService(intent);
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks the playlist manager to read the saved JSON playlist, passing the maximum age through;
     * the manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. onCreate and
     * onRestart pass 86400000 ms, which is 24 hours; onCreate passes 0 when track info is showing
     * or pending.
     */
    private void loadPlaylist(long maxAgeMilliseconds)
    {
    	Intent intent = new Intent("fr.eldedex.corancomplet.Audio63072.PlaylistManager.action.LOAD", 
    							   null, 
    							   this, 
    							   Audio63072_PlaylistManager.class);
    	intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", "Audio63072_playlist.json");
    	intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
    	startService(intent);
    }
    
    /**
     * Creates the PlaylistAdapter on first use and otherwise swaps its playlist. It then restores
     * the scroll position written by saveListPosition, which is index 0 and offset 0 when nothing
     * was saved. Nothing happens when listView is null.
     */
    void updateListAdapter(ListView listView)
    {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(
                    new PlaylistAdapter(
                        this, playlist, 
                        R.layout.audio_list_row_audio63072));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);

            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // One-shot autoplay: track 0 starts only when the service is stopped, or is active on
            // a different playlist. A service already active on this playlist is left alone.
            if ((needsListRefresh) && (playlist != null) && (audioService != null)) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                
                if (audioService.isStopped() || (audioService.isActive() && !isCurrentPlaylist)) {
                    playTrack(0);
                }
                
                // Cleared even when no track was started, so the check runs at most once each time
                // the flag is set.
                needsListRefresh = false;
            }
        }
    }

    private void updateShuffleIndicator(PlaylistMode mode)
    {
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        
        if (shuffleIndicator != null) {
            switch (mode) {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, shuffling for
     * SHUFFLE. It then updates the indicator and stores the mode name in preferences, where
     * getPlaylistMode reads it back. The toast appears only for a non-empty message.
     */
    private void setPlaylistMode(PlaylistMode mode, String showToastMessage)
    {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // The service's playlist is shuffled only if its order now differs from the
                // activity's freshly shuffled one, so a list already in that order is not shuffled
                // a second time. With no activity playlist it is always shuffled.
                boolean needToShuffle = (playlist == null)
                    ? true : !servicePlaylist.hasSameOrder(playlist);
                if (needToShuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);
        SharedPreferences preferences = getSharedPreferences(
            "fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", 
                                 mode.name());
                editor.commit();
            }
        }

        if ((showToastMessage != null) && (showToastMessage.length() > 0)) {
            showToast(showToastMessage);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode)
    {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);

        if (repeatIndicator != null) {
            switch (mode) {
            case OFF:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Same pattern as setPlaylistMode for repeat: the mode is set on the service and the playlist,
     * the icon is updated, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String showToastMessage)
    {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences preferences = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ( (showToastMessage != null) && (showToastMessage.length() > 0) ) {
            showToast(showToastMessage);
        }
    }
    
    /**
     * Reuses one Toast, so rapid taps replace the text on screen instead of queueing several
     * toasts. Null or empty messages show nothing.
     */
    private void showToast(String message)
    {
    	if ( (message != null) && (message.length() > 0) ) {
	        if (toast == null) {
	            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	        }
	
	        if (toast != null) {
	            toast.setText(message);
	            toast.show();
	        }
    	}
    }
    
    /**
     * The pause button shows only when isPlaying is true and the service is on this playlist; in
     * every other case the play button shows. Buttons are looked up lazily if not yet cached.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean isPlayingMatchingPlaylist = isPlaying
            ? isPlayingThisPlaylist() : false;

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingMatchingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingMatchingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI, and an existing file at the path the
     * cache service gives for that URI.
     */
    boolean isTrackCached(String uri)
    {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Makes index current, hands the whole playlist to the service with auto-resume off, and sends
     * the service's play action with TRACK_INDEX. The item is fetched through the list adapter, so
     * the adapter must be set and index must be a valid adapter position. Nothing is sent when the
     * item or the service is missing.
     */
    void playTrack(int index)
    {
    	if (playlist != null) {
    		playlist.setCurrentIndex(index);
    	}

        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if ((item != null) && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoResume(false);

            Intent intent = 
                new Intent(
                    audioService.getPlayAction(), 
                    null, 
                    this, 
                    audioService.getClass()
                    );

            intent.putExtra("fr.eldedex.corancomplet.extra.TRACK_INDEX", index);

            startService(intent);

            // Dropping the cached title view makes the next updateSeekBar fetch the now-playing
            // text from the service.
            trackTitleView = null;

            // When unbound, the same play intent is used to bind; when already bound, the seek bar
            // is refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    // Hands the given playlist to the audio service, keeping the service's
    // current track and playback state when both refer to the same playlist.
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            
            if (servicePlaylist != null) {
                Playlist.checkState();
                
                // This compares against the playlist field. The playlist manager receiver sets
                // that field to newPlaylist before calling, so there the check asks whether the
                // service's playlist is identical to the one being handed over.
                if (!servicePlaylist.isIdentical(playlist)) {
                    // A service on an unrelated playlist is left untouched: the method returns
                    // without handing over newPlaylist.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    
                    // Example: the service's list says index 4 but its current item sits at index
                    // 7 of newPlaylist. The item is looked up by equality, then by URI, and
                    // newPlaylist's current index becomes 7. With no current item, or no match,
                    // index is -1 and newPlaylist keeps its own current index.
                    if ( (index == -1)
                      || !AudioItem.isSame( servicePlaylist.getItem(index),
                            audioService.getCurrentItem()) ) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            // The service's playlist has no current 
                            // item or it doesn't match the one that's
                            // actually playing. Find the playing item
                            // in "my" playlist.
                            index = newPlaylist.indexOf(audioItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's player state is copied whenever the service has a playlist,
                // including when the two playlists are identical.
                newPlaylist.setPlayerState(audioService.getState());
            }
            
            // Reached when the service had no playlist, or after the checks above passed.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    private void setTotalTimeText(String text)
    {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }
    
    /**
     * Only the three RingtoneManager types have labels; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type)
    {
        String label = null;
                
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            label = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            label = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            label = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        
        return label;
    }

    void setCurrentTimeText(String text)
    {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * statusText is updated even when no title view is found, so the text can still be saved and
     * compared.
     */
    final void setTrackTitle(String text)
    {
    	statusText = text;
    	
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
    
    /**
     * Builds a playlist from just the id, the current modes and the owner class, publishes it as
     * the manager's current playlist, and asks the manager to expand it from the track resource
     * arrays and save the result. The answer arrives as PLAYLIST_EXPANDED or ERROR, and the
     * refresh spinner stays up until the receiver hides it.
     */
    final void expandPlaylist()
    {
		Intent intent = new Intent("fr.eldedex.corancomplet.Audio63072.PlaylistManager.action.EXPAND",
							null,
							getApplicationContext(),
							Audio63072_PlaylistManager.class);
		Playlist playlistParam = new PlaylistExpander(this)
									.setId("Audio63072/playlist_391880_62321_63072")
									.setExpandMode(ExpandMode.AUTOMATIC)
									.setPlaylistMode(getPlaylistMode())
									.setRepeatMode(getRepeatMode())
									.setOwner(getClass().getName())
									.build();
			
		if (playlistParam != null)
		{
			Audio63072_PlaylistManager.setCurrentPlaylist(playlistParam);
			
	    	intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID", R.array.Audio63072_track_files);
	        intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio63072_track_titles);
	        intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio63072_track_descriptions);
	        intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio63072_track_types);
	    	intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", "Audio63072_playlist.json");
	    	intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	
	    	startService(intent);
	    	
	    	showRefreshProgress();
		}
		else
		{
			// If the builder returns null, the existing playlist is shown as it is.
			Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
			toast.show();
			updateListAdapter(getListView());
		}
    }
	            
    /**
     * Reads the stored mode, with OFF as the default. Enum valueOf never returns null and throws
     * on a stored name that isn't a constant, so the playlist and service fallbacks below run only
     * if getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode mode = null;

        SharedPreferences preferences = getSharedPreferences(
            "fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            mode = RepeatMode.valueOf(
                    preferences.getString(
                        "REPEAT_MODE", 
                        RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Same lookup for the shuffle mode, with SEQUENTIAL as the default.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;

        SharedPreferences preferences = getSharedPreferences(
            "fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            mode = PlaylistMode.valueOf(
                    preferences.getString(
                        "PLAYLIST_MODE", 
                        PlaylistMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }
    
    /**
     * Stores the first visible row and the offset of its top edge so updateListAdapter can restore
     * the exact scroll. For example, row 12 scrolled 30 pixels past the top saves listIndex 12 and
     * listTop -30. The playlist's player state name and current index are stored alongside.
     */
    private void saveListPosition()
    {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", 
                                     playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                
                editor.commit();
            }
        }
    }
    
    /**
     * Compares playlists only: a paused or stopped service on this playlist still gives true.
     */
    final boolean isPlayingThisPlaylist()
    {
    	return (audioService == null) ? false :
    			((playlist == null) ? false : 
    				playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Does nothing until currentTimeView has been looked up.
     */
    void resetTimeBlink()
    {
        if ((ticker != null) && (currentTimeView != null)) {
            ticker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when there is no TelephonyManager or its phone type is anything other than
     * PHONE_TYPE_NONE.
     */
    private boolean isNotCellularPhone()
    {
        TelephonyManager tm = 
            (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return (tm == null) ? true : (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Share text is chosen in this order: the service's now-playing text (unless it is the
     * no-track text) plus the current item's shareable URI; otherwise the label of the playlist's
     * current item; otherwise the section title. The service branch wins whenever the service has
     * a track, whatever playlist it is on.
     */
    private Intent buildShareIntent()
    {
        String text = "";
                
        if ( (audioService != null) && audioService.hasTrack() ) {
            // Something's in the now playing view.
            String nowPlaying = audioService.getNowPlayingText();
            
            if ( (nowPlaying != null) && (nowPlaying.length() > 0) ) {
                if (!nowPlaying.equals(getString(R.string.no_track))) {
                    text = getString(R.string.listening_to, nowPlaying);
                }
            }
            
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }

        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            // The playlist's got a current item.
            text = buildTrackLabel(playlist.getCurrentItem());
        }
        
        // An empty result falls back to the section title, for example a service track with no
        // text and no shareable URI.
        if (text.length() == 0) {
            String artistName = ActionBarHelper.getSectionTitle(this, sectionId);

            text = getString(R.string.listening_to, artistName);
        }
                
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        
        return intent;
    }

    /**
     * The spinner replaces the refresh item's view. When the menu hasn't been created yet,
     * progressPending defers it to onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    void resetSeekBar()
    {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        
        setCurrentTimeText("0:00");
    }

    /**
     * Also clears progressPending, so a menu created later doesn't bring the spinner back.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressPending = false;
    }
                    
    /**
     * Finds the seek bar again on every call because onStop sets the field to null. The bar is
     * enabled only when the service is on this playlist. With a track, the duration becomes the
     * maximum and the position the progress, and -1 from either getter shows as 0:00. While
     * playing, progressRunnable is posted one second later; the listener is attached and the
     * buttons updated on each call.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ( (audioService != null) && isPlayingThisPlaylist() ) {
                seekBar.setEnabled(true);

            	if (audioService.hasTrack()) {
                    int max = audioService.getDuration();
                    
                    seekBar.setMax(max);

                    // A null title view means playTrack or onStop dropped it, so the title is
                    // refreshed from the service here.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int progress = audioService.getPosition();
                	if (progress != -1) {
	                    seekBar.setProgress(progress);
	                    setCurrentTimeText(TimeFormatter.format(progress));
	                } else {
	                    seekBar.setProgress(0);
	                    setCurrentTimeText("0:00");
	                }

	            	int duration = audioService.getDuration();
	            	if (duration != -1) {
	                    setTotalTimeText(TimeFormatter.format(duration));
	            	} else {
	            		setTotalTimeText("0:00");
	            	}
                    
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(
                    new SeekBarChangeListener2(this));
                
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The intent carries only the file name; the playlist goes through setCurrentPlaylist, which
     * is done before the request goes out. The manager's PLAYLIST_SAVED reply is ignored by the
     * receiver.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("fr.eldedex.corancomplet.Audio63072.PlaylistManager.action.SAVE", null, this, Audio63072_PlaylistManager.class);
        intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", "Audio63072_playlist.json");
        Audio63072_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startTimeBlink()
    {
        if (ticker != null) {
            ticker.start();
        }
    }

    /**
     * The icons follow the modes stored in preferences, not the playlist's own modes.
     */
    void updateIndicators()
    {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
    public void onBackPressed()
    {
    	ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Dispatches the control buttons by view id. Play hands the playlist to the service and plays
     * its current index, or 0 without a playlist; pause and stop forward the service's actions.
     * Prev and next go to the service only when it is on this playlist; otherwise they move the
     * activity playlist's current index and redraw the list without playing. The shuffle box
     * toggles between SEQUENTIAL and SHUFFLE, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS
     * and back to OFF.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null) {
            int viewId = view.getId();
            
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    startService(new Intent(
                                     audioService.getPlayAction(), 
                                     null, 
                                     this, 
                                     audioService.getClass())
                                 .putExtra(
                                     "fr.eldedex.corancomplet.extra.TRACK_INDEX", 
                                     (playlist != null) ? playlist.getCurrentIndex() : 0)
                                 .putExtra(
                                     "fr.eldedex.corancomplet.extra.PLAYER_TYPE", 
                                     0));
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(
                                     audioService.getPauseAction(), 
                                     null, 
                                     this, 
                                     audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(
                                     audioService.getStopAction(), 
                                     null, 
                                     this, 
                                     audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(
                        new Intent(
                            audioService.getPreviousAction(), 
                            null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(
                        new Intent(
                            audioService.getNextAction(), 
                            null, 
                            this, 
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(
                        PlaylistMode.SHUFFLE, 
                        getString(
                            R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(
                        PlaylistMode.SEQUENTIAL, 
                        getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                
                switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }
	
	/**
	 * Item ids hold the adapter position (see onCreateContextMenu) and group ids choose the
	 * action; listOffset turns the position into a playlist index. An id of -1, or an unknown
	 * group, goes to the superclass. Every handled group returns true, even when its action did
	 * nothing.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = true;
        int playlistIndex = item.getItemId();

        if (playlistIndex == -1) {
            result = super.onContextItemSelected(item);
        } else {
            playlistIndex += listOffset;
            
            switch (item.getGroupId()) {
            // Groups 1 to 3 check their enable flags again before delegating to setAsRingtone.
            case 1:
                //
                // Ringtone
                //
                if (ringtoneEnabled) {
                    setAsRingtone(
                        playlistIndex, 
                        RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                //
                // Notification sound
                //
                if (notificationEnabled) {
                    setAsRingtone(
                        playlistIndex, 
                        RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                //
                // Alarm sound
                //
                if (alarmEnabled) {
                    setAsRingtone(
                        playlistIndex, 
                        RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                //
                // Share
                //
                if (shareEnabled) {
                    // The intent stays null when the item can't be found, so nothing is started
                    // after the toast.
                    Intent intent = null;
                    
                    if (playlist != null) {
                        AudioItem itemToShare = playlist.getItem(playlistIndex);
                        if (itemToShare != null) {
                            String text = buildTrackLabel(itemToShare);
                            
                            if (text.length() == 0) {
                                String artistName = ActionBarHelper.getSectionTitle(this, sectionId);
        
                                text = getString(R.string.listening_to, artistName);
                            }
                                    
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {
                        Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    
                    if (intent != null) {
                        startActivity(intent);
                    }
                }                
                break;
            case 6:
                //
                // Request track info
                //
                if (playlist != null) {
                    AudioItem itemToRequestInfo = playlist.getItem(playlistIndex);
                    if (itemToRequestInfo != null) {
                        itemToRequestInfo.getType().isLiveStream();

                        // Dialog 3 is the progress dialog; its onPrepareDialog starts the fetch
                        // task for pendingTrackInfoItem.
                        pendingTrackInfoItem = itemToRequestInfo;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                //
                // Play item and save to cache
                //
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null) {
                        // Live streams and non-cacheable items are skipped without a message. A
                        // bound cache service downloads directly; otherwise a DOWNLOAD intent
                        // starts the service, with AUTOPLAY true here and false in group 12.
                        if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                    "fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD", 
                                    null, 
                                    getApplicationContext(), 
                                    AudioCacheService.class);
        
                                intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("fr.eldedex.corancomplet.extra.AUTOPLAY", true);
        
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            case 12:
                //
                // Save item to cache
                //
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null) {
                        if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService  != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(
                                    "fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD", 
                                    null, 
                                    getApplicationContext(), 
                                    AudioCacheService.class);
        
                                intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("fr.eldedex.corancomplet.extra.AUTOPLAY", false);
        
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            case 13:
                //
                // Clear cached item
                //
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            // Groups 14 and 15 take the same path: playTrack sets the index and sends the play
            // action.
            case 14:
                //
                // Play from start
                //
                playTrack(playlistIndex);
                
                break;
            case 15:
                //
                // Play from position
                //
                playTrack(playlistIndex);
                
                break;
            case 16:
                //
                // Pause playing item
                //
                if ( audioService != null
                  && playlist != null ) {
                    // Acts only when the clicked row is the current item of the playlist the
                    // service holds; otherwise nothing is sent.
                    boolean isCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist())
                            ? playlist.isCurrentIndex(playlistIndex)
                            : false;
                    if (isCurrentItem) {
                        // Set the playing media service to not restart automatically
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(
                                         audioService.getPauseAction(), 
                                         null, Audio63072.this, 
                                         audioService.getClass()));
                    }
                }
                break;
            case 17:
                //
                // Stop playing item
                //
                if ( audioService != null
                  && playlist != null ) {
                    boolean isCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist())
                            ? playlist.isCurrentIndex(playlistIndex)
                            : false;
                    if (isCurrentItem) {
                        // Set the playing media service to not restart automatically
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(
                                         audioService.getStopAction(), 
                                         null, 
                                         Audio63072.this, 
                                         audioService.getClass()));
                    }
                }
                break;
            case 18:
                //
                // Clear saved position
                //
                if (playlist != null && audioService != null) {
                    // The current item is also rewound in the service. Any item gets its stored
                    // cache progress set to 0 when the cache service is bound. Rows are redrawn
                    // after either change.
                    boolean notify = false;
                    
                    boolean isCurrentItem = playlist.isSamePlaylist(
                            audioService.getPlaylist())
                            ? playlist.isCurrentIndex(playlistIndex)
                            : false;

                    if (isCurrentItem) {
                        // Set the playing media service to not restart automatically
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        
                        audioService.seekTo(0);

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(playlistIndex), 0);
                        }
                        notify = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(playlistIndex), 0);
                            notify = true;
                        }
                    }
                    
                    if (notify) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                //
                // Delete item from cache
                //
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null) {
                        // A bound cache service deletes directly; otherwise a DELETE intent starts
                        // the service.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("fr.eldedex.corancomplet.AudioCache.action.DELETE", 
                                                       null,
                                                       getApplicationContext(),
                                                       AudioCacheService.class);
                            
                            intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", audioItem.getUri());
                                                        
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(item);
            }
        }
        
        return result;
    }
        
    /**
     * Builds the screen, wires the control buttons to onClick, and restores the track info and
     * title state. It then decides where the playlist comes from. While the manager is idle, an
     * expandable track list is loaded from the saved file and any other list is built straight
     * from the resource arrays. While the manager is busy, only the flags and the spinner are
     * restored, and the playlist arrives later by broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        
    	setContentView(R.layout.audio_list);
  		
  		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
	    if (viewStub != null) {
	        viewStub.setLayoutResource(R.layout.music_controls);
	        // NO_ID keeps the inflated layout's own id.
	        viewStub.setInflatedId(View.NO_ID);
	        View view = viewStub.inflate();
	        if (view != null) {
	            TextView trackTitleView = (TextView)view.findViewById(R.id.track_title);
	            if (trackTitleView != null) {
	                // An unparsable colour leaves the default text colour.
	                try {
	                    int trackTitleColor = ColorParser.parse("#bebebe");
	                    trackTitleView.setTextColor(trackTitleColor);
	                }catch (IllegalArgumentException e) {
	                }
	            }
	        } else {
	            viewStub.setVisibility(View.GONE);
	        }
	    }
  		
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton imageButton = (ImageButton)findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        
        imageButton = (ImageButton)findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        
        if (sectionId == -1) {
      	    sectionId = ActionBarHelper.findSectionId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String theme = "classic";
            
            ActionBarHelper.setupActionBar(
                actionBar, 
                false,
                sThemeHelper.shouldUseHomeAsUp(this, theme));
            ActionBarHelper.applyTheme(this, actionBar, sectionId);
        }
  		
        ListView listView = getListView();
  		// Long-pressing a row opens the menu built in onCreateContextMenu.
  		registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(
                backgroundImage, 
                getResources(), 
                R.drawable.audio63072_background_image);
        }
        
        boolean trackInfoPending = false;
    	if (savedInstanceState != null) {
            showingTrackInfo = 
                savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as pending when a fetch was in progress or the info dialog was
            // showing.
            trackInfoPending = (pendingTrackInfoItem != null) ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = 
                savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = 
                savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = 
                savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
            	setTrackTitle(statusText);
            }
            
            progressPending = 
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = 
                savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = 
                savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // A newly created activity never triggers the autoplay in updateListAdapter.
        needsListRefresh = false;
            
        if (!Audio63072_PlaylistManager.isLoadingOrExpanding(this)) {
            // The assignment inside the condition records whether the track list is expandable and
            // branches on it.
            if (playlistExpandable = 
                    Playlist.isExpandable(this, 
                            	R.array.Audio63072_track_types,
                            	R.array.Audio63072_track_files)) {
                needRefreshAction = true;
                // A fresh load accepts a saved file up to 86400000 ms (24 hours) old; 0 is passed
                // instead when track info is on screen or pending.
                loadPlaylist(
                    (!showingTrackInfo && !trackInfoPending) 
                        ? 
                        86400000L : 
                        0L);
            } else {
                // Non-expandable tracks are built at once and shown right away, with the stored
                // modes applied.
                playlist = new PlaylistExpander(this)
                				.setId("Audio63072/playlist_391880_62321_63072")
                    			.setTracks(
                    			    this, 
                    			    R.array.Audio63072_track_files, 
                    			    R.array.Audio63072_track_titles, 
                    			    R.array.Audio63072_track_descriptions, 
                    			    R.array.Audio63072_track_types)
                				.setExpandMode(ExpandMode.AUTOMATIC)
                				.setPlaylistMode(getPlaylistMode())
                				.setRepeatMode(getRepeatMode())
                				.setOwner(getClass().getName())
                				.build();
                updateListAdapter(listView); 
            }
        } else {
        	// On a fresh start the flags are computed here; after recreation they came from the
        	// saved state.
        	if (savedInstanceState == null) {
                playlistExpandable = 
                    Playlist.isExpandable(this, 
                                R.array.Audio63072_track_types,
                                R.array.Audio63072_track_files);  
                needRefreshAction = playlistExpandable;
            }

            if (Audio63072_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
  		
  		// Hardware volume keys adjust the music stream while this activity is in front.
  		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
    	ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
  		
  		AppStartup.run(this);
  		
        Display display = 
            ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a row with a valid playlist index. Each entry's item id is
     * the adapter position, not the playlist index, and its group id names the action handled in
     * onContextItemSelected. The ringtone entry also needs isNotCellularPhone() to return true.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        
        int index = info.position + listOffset;
        
        AudioItem item = null;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                item = playlist.getItem(index);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(
                            6, 
                            info.position, 
                            0, 
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                
                if (ringtoneEnabled && isNotCellularPhone()) {
                    menu.add(
                            1, 
                            info.position, 
                            0, 
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(
                            2, 
                            info.position, 
                            0, 
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(
                            3, 
                            info.position, 
                            0, 
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(
                            4, 
                            info.position, 
                            0, 
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dialog 3 is the indeterminate progress shown while track info is fetched. Dialog 2 is the
     * track info dialog, whose content view is kept in trackInfoView. Dialog 0 is the about
     * dialog, and other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        AlertDialog.Builder builder = null;

        switch (id) {
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(
                new CancelTaskListener2(this));
            dialog = progressDialog;
            break;
        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(
                R.layout.audio_track_info, null);
            builder = new AlertDialog.Builder(this);
            dialog = builder.setTitle(R.string.track_info_dialog_title)
                            .setView(trackInfoView)
                            .setPositiveButton(
                                 android.R.string.ok, 
                                 new DismissClickListener(this))
                            .setOnCancelListener(
                                 new DismissCancelListener(this))
                            .create();
            break;
        case 0:
            dialog = AboutDialog.createAboutDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built from the state at menu creation time. The refresh
     * item stays only when needRefreshAction is set, and a spinner deferred by showRefreshProgress
     * is applied now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider actionProvider = 
                    (ShareActionProvider)menuItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);
        
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the running track info task and drops the service and image references.
     */
    @Override
    protected void onDestroy()
    {
        ActivityLifecycleHelper.onDestroy(this);
    	
		super.onDestroy();

        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        pendingTrackInfoItem = null;
        audioService = null;

        // Help the garbage collector
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    /**
     * Rows map to playlist indices through listOffset; a negative result is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int newPosition = position + listOffset;
        
        if (newPosition >= 0) {
            playTrack(newPosition);
        }
        
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handled items return true, except the shuffle items: they change the mode but leave result
     * false, so they also reach ActionBarHelper and the superclass. Repeat items return true only
     * with a playlist; without one nothing changes and the item falls through the same chain.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;

        int id = item.getItemId();

        if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(
                                 audioService.getStopAction(), 
                                 null, Audio63072.this, 
                                 audioService.getClass()));
            }
            result = true;
        } else if (id == R.id.refresh) {
            // The scroll position is saved first so updateListAdapter can restore it once the
            // expanded playlist is shown.
            saveListPosition();
            expandPlaylist();
            result = true;
        } else if (id == R.id.share) {
            Intent intent = buildShareIntent();
            startActivity(intent);
            result = true;
        } else if (id == R.id.shuffle_mode_on) {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off) {
            result = (playlist != null);
            if (result) {
                setRepeatMode(RepeatMode.OFF, null);
            }
        } else if (id == R.id.repeat_mode_single) {
            result = (playlist != null);
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
        } else if (id == R.id.repeat_mode_all) {
            result = (playlist != null);
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
        } else if (id == R.id.goto_current_track) {
            Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
            toast.show();
            result = true;
        }

        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    
    /**
     * Saves the list position on every pause so updateListAdapter can restore it.
     */
    @Override
    protected void onPause()
    {
        ActivityLifecycleHelper.onPause(this);

        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }
    
    /**
     * Dialog 2 is filled from the trackInfo fields: each optional field shows its heading, divider
     * and text when non-empty, and hides all three otherwise; a missing title shows a placeholder.
     * Dialog 3 starts the background task that fetches info for pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleText = 
                    (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ( (trackInfoTitle != null) && (trackInfoTitle.length() > 0) ) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View artistHeading = 
                    trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = 
                    trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = 
                    (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ( (trackInfoArtist != null) && (trackInfoArtist.length() > 0) ) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                
                View albumHeading = 
                    trackInfoView.findViewById(R.id.album_heading);
                View albumLine = 
                    trackInfoView.findViewById(R.id.album_line);
                TextView albumText = 
                    (TextView)trackInfoView.findViewById(R.id.album_text);
                if ( (trackInfoAlbum != null) && (trackInfoAlbum.length() > 0) ) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                
                View yearHeading = 
                    trackInfoView.findViewById(R.id.year_heading);
                View yearLine = 
                    trackInfoView.findViewById(R.id.year_line);
                TextView yearText = 
                    (TextView)trackInfoView.findViewById(R.id.year_text);
                if ( (trackInfoYear != null) && (trackInfoYear.length() > 0) ) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                
                View shoutcastHeading = 
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = 
                    trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = 
                    (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ( (trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0) ) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                
                View descriptionHeading = 
                    trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = 
                    trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = 
                    (TextView)trackInfoView.findViewById(R.id.description_text);
                if ( (trackInfoDescription != null) && (trackInfoDescription.length() > 0) ) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = 
                            (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The runnable is posted to the scroll view, so it runs after this
                            // method returns, with the description text already set.
                            scrollView.post(
                                new ScrollToPositionRunnable3(
                                    this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = pendingTrackInfoItem;
            
            if (item != null) {
                // Live streams get StreamInfoTask with the URI; bundled assets get
                // MetadataExtractTask on an opened file descriptor; anything else gets
                // RemoteInfoTask with the URI. Each task is kept in currentTask so onDestroy can
                // cancel it.
                if (item.getType().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    SecondaryStreamInfoCallback callback = new SecondaryStreamInfoCallback(this, item);
                    StreamInfoTask task = new StreamInfoTask(callback);
                    currentTask = task;
                    task.execute(new String[] { item.getUri() });
                } else {
                    pendingTrackInfoItem = item;
                    AudioMetadataCallback callback = 
                        new AudioMetadataCallback(this, item);
                    if (item.isAsset()) {
                        MetadataExtractTask task = new MetadataExtractTask(callback);
                        currentTask = task;
                        try {
                            String path = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder: folder "audio" and
                            // URI "track1.mp3" open "audio/track1.mp3", while an empty folder
                            // leaves the URI as it is.
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            task.execute(new AssetFileDescriptor[] { afd }); 
                        } catch (IOException e) {
                        	// If the asset can't be opened, the pending state is cleared and
                        	// TrackInfoRunnable is posted instead of running a task.
                        	e.printStackTrace();
                            currentTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(
                                    new TrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        currentTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                // With no pending item, a failure toast is posted instead.
                if (handler != null) {
                    handler.post(new UnableToGetTrackInfoToast(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                menuItem = (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    ? subMenu.findItem(R.id.shuffle_mode_off)
                    : subMenu.findItem(R.id.shuffle_mode_on);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                
                int menuItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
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
                        
                menuItem = subMenu.findItem(menuItemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Only expandable playlists are refreshed on restart: an EXPANDED status expands again, a
     * SAVED status reloads the file with the 24-hour limit, and other statuses do nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = 
                Audio63072_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }
    
    /**
     * The list state is kept here and applied in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }	

        ActivityLifecycleHelper.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here are the ones onCreate and onRestoreInstanceState read back. The track
     * info scroll offset is taken from the live dialog view only while that dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = 
                trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless it is bound or a bind was already requested, registers the
     * three receivers if they aren't registered yet, and refreshes the seek bar.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), sectionId);
        
        playerType = PodcastPreferences.getPlayerType(this);
        
        if ( !serviceBound
          && !bindRequested ) {
            bindRequested = true;
            Intent intent = 
                new Intent("fr.eldedex.corancomplet.audio.action.START", null, this, AudioService.class);
            
            intent.putExtra(
                "fr.eldedex.corancomplet.extra.PLAYER_TYPE", 
                0);
            
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
            
        // Register interest in receiving messages from the audio service.
        if (audioServiceReceiver == null) {
            IntentFilter filter = 
                new IntentFilter("fr.eldedex.corancomplet.broadcast.STATE_CHANGED");
            filter.addAction("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED");
            filter.addAction("fr.eldedex.corancomplet.broadcast.TRACK_CHANGED");
            filter.addAction("fr.eldedex.corancomplet.broadcast.ERROR");
    
            // Intents carrying CATEGORY_DEFAULT still match this filter because the filter lists
            // that category.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
    
            audioServiceReceiver = new Audio63072$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
    
        if (setRingtoneReceiver == null) {
            IntentFilter filter = 
                new IntentFilter("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET");
            filter.addAction("fr.eldedex.corancomplet.SetRingtoneService.ERROR");
            
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            setRingtoneReceiver = new Audio63072$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
                    
        if (playlistManagerReceiver == null) {
            IntentFilter filter = 
                new IntentFilter(
                    "fr.eldedex.corancomplet.Audio63072.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                "fr.eldedex.corancomplet.Audio63072.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                "fr.eldedex.corancomplet.Audio63072.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                "fr.eldedex.corancomplet.Audio63072.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("fr.eldedex.corancomplet.Audio63072.PlaylistManager.broadcast.ERROR");
            
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            playlistManagerReceiver = new Audio63072$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        // Runs even before the bind completes; without a service it only disables the bar.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache task, unbinds, unregisters the receivers, and drops the cached views so they are found
     * again after the next start.
     */
    @Override
    protected void onStop()
    {
    	super.onStop();
    	
    	if (playlistExpandable) {
    		if (!Audio63072_PlaylistManager.isSavingOrExpanding(this)) {
    			savePlaylist();
    		}
    	}

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        
    	if (serviceBound) {
    		unbindService(audioConnection);
    		// bindRequested is cleared too, so the next onStart binds again.
    		serviceBound = false;
    		bindRequested = false;
    	}
    	
    	if (audioServiceReceiver != null) {
    		unregisterReceiver(audioServiceReceiver);
    		audioServiceReceiver = null;
    	}
    	
    	if (setRingtoneReceiver != null) {
    		unregisterReceiver(setRingtoneReceiver);
    		setRingtoneReceiver = null;
    	}
    	
    	if (playlistManagerReceiver != null) {
    		unregisterReceiver(playlistManagerReceiver);
    		playlistManagerReceiver = null;
    	}
    	
    	trackTitleView = null; 
    	seekBar = null;
    	
    	hideRefreshProgress();
    	ActivityLifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint()
    {
    }

}
