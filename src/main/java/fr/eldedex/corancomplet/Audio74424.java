/*
 * Shows a list of audio tracks built from the app's resource arrays and controls a bound playback
 * service from it. onStart binds the service and registers three broadcast receivers; onStop saves
 * the playlist, unbinds and unregisters them. An expandable playlist is loaded or expanded by the
 * playlist manager service, and its broadcasts put the result into the playlist field. The local
 * playlist and the service's copy are kept in step through setPlaylist and syncPlaylist. Shuffle
 * and repeat modes live in shared preferences, and the list position, track-info text and progress
 * state survive recreation through the instance bundle.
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

public class Audio74424 extends SherlockListActivity implements View.OnClickListener
{
    static boolean loggingEnabled = true;
    /**
     * Helper asked in onCreate whether the action bar shows home as up.
     */
    private static HomeUpChecker themeHelper = new HomeUpChecker();
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask6 pendingLoadTask;
    /**
     * Body of the track-info dialog (id 2). It is inflated in onCreateDialog, filled in
     * onPrepareDialog and read for its scroll offset in onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track-info text. It is stored in the bundle only while the dialog shows
     * and is reset through resetTrackInfoScrollY.
     */
    int trackInfoScrollY;
    /**
     * Track-info values shown by dialog 2. A null or empty value hides its heading, divider line
     * and text. All six survive recreation under the TrackInfo keys.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info dialog 3 fetches. The context menu sets it; it is saved as GettingTrackInfo,
     * and it is cleared when an asset fails to open or the activity is destroyed.
     */
    AudioItem pendingTrackItem;
    /**
     * Saved and restored so onCreate knows whether the info dialog was open.
     */
    boolean showingTrackInfo;
    /**
     * Running track-info fetch, cancelled with interruption in onDestroy.
     */
    TrackLoadTask infoTask;
    /**
     * True when the track resources need the playlist manager. The playlist then arrives by
     * broadcast instead of being built in onCreate, and onStop and onRestart talk to the manager.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next refreshList may start track 0 on the service. onCreate sets it false, and
     * refreshList clears it after one check.
     */
    boolean needsPlaylistSync;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingInstance;
    /**
     * List view state saved in onSaveInstanceState and applied once in onResume, then dropped.
     */
    private Parcelable listState;
    /**
     * Refresh item found in onCreateOptionsMenu. It stays null when needRefreshAction is false or
     * the menu has not been built yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * Holds a progress request made before the menu existed, so that onCreateOptionsMenu can show
     * the progress then.
     */
    private boolean progressWhenActionReady;
    /**
     * Keeps the refresh item in the menu. It is set for expandable playlists in onCreate and
     * restored from the bundle.
     */
    private boolean needRefreshAction;
    /**
     * Views below are found lazily on first use. trackTitleView and seekBar are nulled in onStop,
     * and trackTitleView also in playTrack, so they are looked up again.
     */
    private TextView trackTitleView;
    private ImageView coverView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView timeTotalView;
    TextView timeCurrentView;
    /**
     * Last text passed to setTrackTitle. The receivers compare it with the no-track string, and it
     * is saved in the bundle.
     */
    String statusText;
    SeekBar seekBar;
    /**
     * -1 until onCreate looks up the section id, which is used for theming and for the fallback
     * share text.
     */
    int themeStyle = -1;
    boolean cacheServiceBound;
    private PlayerType sourceType = PlayerType.STREAM;
    /**
     * Added to list positions to turn them into playlist indexes in the click and context-menu
     * handlers.
     */
    private int listOffset;
    /**
     * A single toast created on first use in showStatus and reused for later messages.
     */
    private Toast statusToast = null;
    /**
     * Playback service reached through audioConnection. It is null before binding and after
     * onDestroy, so every direct call first tests it.
     */
    AudioService audioService;
    /**
     * bindRequested keeps onStart and playTrack from binding again while a bind is pending. onStop
     * resets both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Switches that gate the ringtone, notification, alarm and share context entries, and the
     * share action in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionVisible = true;
    CacheStore loadingPlaylistTask;
    /**
     * Playlist shown by this screen. It may be a different object from the service's copy, so the
     * two are matched with isSamePlaylist.
     */
    Playlist playlist;
    boolean timeHidden = false;
    /**
     * Created with the activity, so its posts run on the thread that built the activity.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int lastRotation = -1;
    private ServiceConnection audioConnection = new PlaybackConnection(this);
    private Audio74424$AudioServiceReceiver audioServiceReceiver;
    private Audio74424$SetRingtoneReceiver ringtoneReceiver;
    private Audio74424$PlaylistManagerReceiver playlistReceiver;
    /**
     * Each cache action below tests this for null and falls back to a start intent to
     * AudioCacheService when it is absent.
     */
    AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection = new CacheConnection(this);
    /**
     * Ticker run by BlinkRunnable5. startTicker starts it while playback is paused, and stopTicker
     * stops it.
     */
    Ticker ticker = new Ticker(new BlinkRunnable5(this));
    /**
     * refreshSeekBar posts this on the seek bar one second later while the service is playing.
     */
    Runnable progressUpdater = new ProgressRunnable2(this);

    /**
     * Builds the plain-text SEND intent for the share action. With a service track, the text is
     * the listening-to line for the now-playing text, followed by the item's URI when it is
     * shareable. Without one, a current playlist index uses buildTrackTitle. For example,
     * now-playing "Song" with a shareable URI u gives the listening-to line, a space, then u.
     */
    private Intent buildShareIntent()
    {
        String shareText = "";
        if(audioService != null && audioService.hasTrack())
        {
            String nowPlaying = audioService.getNowPlayingText();
            // The no-track placeholder is never shared as a title, but the URI can still be added
            // on its own.
            if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                shareText = getString(R.string.listening_to, nowPlaying);
            AudioItem audioitem = audioService.getCurrentItem();
            if(audioitem != null && audioitem.hasShareableUri())
            {
                if(shareText.length() > 0)
                    shareText = shareText + " ";
                shareText = shareText + audioitem.getUri();
            }
        } else
        if(playlist != null && playlist.getCurrentIndex() != -1)
        {
            shareText = buildTrackTitle(playlist.getCurrentItem());
        }
        // Empty text falls back to a listening-to line that names the section title.
        String text = shareText.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getSectionTitle(this, themeStyle)) : shareText;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        return intent;
    }

    /**
     * Formats an item as the listening-to line: the title, then the non-empty artist, album and
     * year in parentheses joined by commas, then the URI if it is shareable. For example, title T,
     * no artist, album A and year Y give "T (A, Y)". An item without a title uses its URI or an
     * empty string, and a null item wraps an empty string.
     */
    private String buildTrackTitle(AudioItem audioitem)
    {
        String text;
        if(audioitem != null)
        {
            text = audioitem.getTitle();
            if(text != null && text.length() > 0)
            {
                String artist = audioitem.getArtist();
                String album = audioitem.getAlbum();
                String year = audioitem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if(hasArtist || hasAlbum || hasYear)
                {
                    String details = text + " (";
                    if(hasArtist)
                    {
                        details += artist;
                        if(hasAlbum)
                            details += ", " + album;
                        if(hasYear)
                            details += ", " + year;
                    } else
                    if(hasAlbum)
                    {
                        details += album;
                        if(hasYear)
                            details += ", " + year;
                    } else
                    if(hasYear)
                        details += year;
                    text = details + ")";
                }
                if(audioitem.hasShareableUri())
                {
                    if(text.length() > 0)
                        text += " ";
                    text += audioitem.getUri();
                }
            } else
            {
                String uri = audioitem.getUri();
                if(uri != null && uri.length() > 0)
                    text = audioitem.getUri();
                else
                    text = "";
            }
        } else
        {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Shows play or pause. Pause shows only when playing is requested and this screen's playlist
     * is the service's; in every other case play shows. Both buttons are looked up lazily and
     * skipped if the layout lacks them.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        if(playing && isPlayingPlaylist())
            playing = true;
        else
            playing = false;
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
            if(playing)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            if(playing)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    }

    /**
     * Finds the total-time label on first use and does nothing if the layout lacks it.
     */
    private void setTotalTime(String time) {
    	if(timeTotalView == null)
    		timeTotalView = (TextView)findViewById(R.id.time_total);
    	if(timeTotalView != null)
    		timeTotalView.setText(time);
    }

    /**
     * Maps ringtone types 1, 2 and 4 to their display names. Any other value throws
     * IllegalArgumentException, so callers must pass only these three.
     */
    private String ringtoneTypeName(int ringtoneType)
    {
        String name;
        switch(ringtoneType)
        {
        case 1:
            name = getString(R.string.ringtone);
            break;

        case 2:
            name = getString(R.string.notification_sound);
            break;

        case 4:
            name = getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Looks up the seek bar on every call and fills it from the service only when this playlist is
     * playing: max and total time from the duration, progress and current time from the position.
     * A position or duration of -1 shows 0:00. With no track the bar sits at 0. When the service
     * is unbound or holds another playlist, the bar is disabled.
     */
    final void refreshSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null)
            if(audioService != null && isPlayingPlaylist())
            {
                seekBar.setEnabled(true);
                if(audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());
                    // The title is set only when no title view is cached, for example after
                    // playTrack or onStop has cleared it.
                    if(trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int i = audioService.getPosition();
                    if(i != -1)
                    {
                        seekBar.setProgress(i);
                        setCurrentTime(TimeFormatter.format(i));
                    } else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    i = audioService.getDuration();
                    if(i != -1)
                        setTotalTime(TimeFormatter.format(i));
                    else
                        setTotalTime("0:00");
                    if(audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                } else
                {
                    seekBar.setProgress(0);
                }
                // A new SeekListener and the button state are applied on every refresh while
                // enabled.
                seekBar.setOnSeekBarChangeListener(new SeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else
            {
                seekBar.setEnabled(false);
            }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the four track resource arrays. A
     * fresh playlist with the fixed id and the stored modes goes into the manager's shared slot
     * before EXPAND starts. Progress then shows until PLAYLIST_EXPANDED or an expansion error
     * arrives. If the builder returns null, a toast is shown and the list refreshes with the
     * current playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("fr.eldedex.corancomplet.Audio74424.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio74424_PlaylistManager.class);
        PlaylistExpander playlistexpander = new PlaylistExpander(this);
        Playlist expanded = playlistexpander.setId("Audio74424/playlist_391880_62321_74424").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if(expanded != null)
        {
            // The shared slot is filled before the service starts, and the receiver later reads
            // the expanded result back from the same slot.
            Audio74424_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID", R.array.Audio74424_track_files);
            intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio74424_track_titles);
            intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio74424_track_descriptions);
            intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio74424_track_types);
            intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", "Audio74424_playlist.json");
            intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Stores the first visible row and its top offset so that refreshList can restore the scroll.
     * For example, row 5 scrolled 12 px up stores listIndex 5 and listTop -12. With a playlist,
     * its player state and current index are stored too.
     */
    private void saveListPosition()
    {
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = view == null ? 0 : view.getTop();
        SharedPreferences sharedpreferences = getPreferences(Context.MODE_PRIVATE);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if(playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound and its playlist matches this screen's through
     * isSamePlaylist. Controls and receivers use it to decide whether the service's state belongs
     * to this screen.
     */
    final boolean isPlayingPlaylist()
    {
        boolean playing = false;
        if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
            playing = true;
        return playing;
    }

    /**
     * Starts playback at the given index through the service. The service is bound if it is not yet;
     * otherwise the seek bar is refreshed straight away.
     */
    private void playTrack(int index) {
    	if(playlist != null)
    		playlist.setCurrentIndex(index);
    	// Nothing is sent to the service unless the adapter returns an item for index and the
    	// service is bound. The local current index is updated either way.
    	if(getListAdapter().getItem(index) != null && audioService != null)
    	{
    		audioService.setPlaylist(playlist);
    		audioService.syncPlaylist();
    		audioService.setAutoResume(false);
    		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    		intent.putExtra("fr.eldedex.corancomplet.extra.TRACK_INDEX", index);
    		startService(intent);
    		// Cleared so that the next refreshSeekBar looks the title view up again and sets the
    		// now-playing text.
    		trackTitleView = null;
    		if(!serviceBound)
    		{
    			bindRequested = true;
    			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    		} else
    		{
    			refreshSeekBar();
    		}
    	}
    }

    /**
     * Applies the mode to the local playlist and to the service's copy, updates the indicator,
     * stores the mode under PLAYLIST_MODE and shows message if it is non-empty. When switching to
     * SHUFFLE, the local playlist is shuffled.
     */
    private void setShuffleMode(PlaylistMode playlistmode, String message)
    {
        if(playlist != null)
        {
            playlist.setPlaylistMode(playlistmode);
            if(playlistmode == PlaylistMode.SHUFFLE)
                playlist.shuffle();
        }
        Playlist servicePlaylist;
        if(audioService != null)
            servicePlaylist = audioService.getPlaylist();
        else
            servicePlaylist = null;
        if(servicePlaylist != null)
        {
            servicePlaylist.setPlaylistMode(playlistmode);
            // The service copy is shuffled only if its order differs from the local one, so a
            // shared object or an already matching order is not shuffled a second time.
            if(playlistmode == PlaylistMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist)))
                servicePlaylist.shuffle();
        }
        updateShuffleIndicator(playlistmode);
        SharedPreferences sharedpreferences = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", Context.MODE_PRIVATE);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistmode.name());
                editor.commit();
            }
        }
        if(message != null && message.length() > 0)
            showStatus(message);
    }

    /**
     * Reads PLAYLIST_MODE from the AudioActivity preferences, defaulting to SEQUENTIAL. An unknown
     * stored name makes valueOf throw.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode playlistmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", Context.MODE_PRIVATE);
        if(sharedpreferences != null)
            playlistmode = PlaylistMode.valueOf(sharedpreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        // valueOf never returns null, so the playlist, service and SEQUENTIAL fallbacks apply only
        // when getSharedPreferences returns null.
        if(playlistmode == null)
            if(playlist != null)
                playlistmode = playlist.getPlaylistMode();
            else
            if(audioService != null)
                playlistmode = audioService.getPlaylistMode();
            else
                playlistmode = PlaylistMode.SEQUENTIAL;
        return playlistmode;
    }

    /**
     * Same scheme as getPlaylistMode, with REPEAT_MODE defaulting to OFF. The playlist and service
     * fallbacks apply only if the preferences are null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", Context.MODE_PRIVATE);
        if(sharedpreferences != null)
            repeatmode = RepeatMode.valueOf(sharedpreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if(repeatmode == null)
            if(playlist != null)
                repeatmode = playlist.getRepeatMode();
            else
            if(audioService != null)
                repeatmode = audioService.getRepeatMode();
            else
                repeatmode = RepeatMode.OFF;
        return repeatmode;
    }

    /**
     * ringtoneType is 1, 2 or 4, the same values ringtoneTypeName accepts. The work is done
     * by SetRingtoneService and needs mounted external storage. Live streams are refused, and so
     * is a phone ringtone on a device without telephony.
     */
    private void setAsRingtone(int index, int ringtoneType)
    {
        if("mounted".equals(Environment.getExternalStorageState()))
        {
            if(playlist != null)
            {
                AudioItem audioitem;
                // An out-of-range index gives the could-not-get-item toast instead of an
                // exception.
                if(playlist.isValidIndex(index))
                    audioitem = playlist.getItem(index);
                else
                    audioitem = null;
                if(audioitem != null)
                {
                    if(audioitem.getType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else
                    if(!hasTelephony() && ringtoneType == 1)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else
                    {
                        // The item, the playlist folder and the type go to SetRingtoneService. Its
                        // result actions are the ones SetRingtoneReceiver is registered for in
                        // onStart.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Puts the current playlist into the manager's shared slot and starts SAVE to the same JSON
     * file that loadPlaylist and expandPlaylist name.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("fr.eldedex.corancomplet.Audio74424.PlaylistManager.action.SAVE", null, this, Audio74424_PlaylistManager.class);
        intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", "Audio74424_playlist.json");
        Audio74424_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * maxAgeMillis is the maximum age of the saved playlist; 0 is passed when dialog state
     * must survive, 86400000 (one day) otherwise.
     */
    private void loadPlaylist(long maxAgeMillis) {
    	Intent intent = new Intent("fr.eldedex.corancomplet.Audio74424.PlaylistManager.action.LOAD", null, this, Audio74424_PlaylistManager.class);
    	intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", "Audio74424_playlist.json");
    	intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    	// The result comes back as the LOADED or NOT_LOADED broadcast handled by the receiver
    	// registered in onStart.
    	startService(intent);
    }

    /**
     * statusText is updated even when the view is missing, so the title survives into
     * onSaveInstanceState and the receivers' no-track checks.
     */
    final void setTrackTitle(String title)
    {
        statusText = title;
        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Creates the adapter once and afterwards only swaps the playlist, then restores the saved
     * scroll. A pending sync starts track 0 when the service is stopped, or holding another
     * playlist, and the flag clears after one try.
     */
    private void refreshList(ListView listview)
    {
        if(listview == null)
            return;
        if(getListAdapter() == null)
        {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio74424));
        } else
        {
            PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
            if(playlistadapter != null)
                playlistadapter.setPlaylist(playlist);
        }
        SharedPreferences sharedpreferences = getPreferences(Context.MODE_PRIVATE);
        if(sharedpreferences != null)
        {
            int listIndex = sharedpreferences.getInt("listIndex", 0);
            int listTop = sharedpreferences.getInt("listTop", 0);
            // Restores the scroll stored by saveListPosition, defaulting to the top row with
            // offset 0.
            getListView().setSelectionFromTop(listIndex, listTop);
        }
        if(needsPlaylistSync && playlist != null && audioService != null)
        {
            boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            // For example, a stopped service starts track 0, and an active service holding another
            // playlist starts track 0. An active service on this playlist is left alone.
            if(audioService.isStopped() || audioService.isActive() && !samePlaylist)
                playTrack(0);
            needsPlaylistSync = false;
        }
    }

    /**
     * Sets the mode on the service and the local playlist, updates the indicator, stores it under
     * REPEAT_MODE and shows message if it is non-empty. The service receives it directly even when
     * it holds no playlist.
     */
    private void setRepeatMode(RepeatMode repeatmode, String message)
    {
        if(audioService != null)
            audioService.setRepeatMode(repeatmode);
        if(playlist != null)
            playlist.setRepeatMode(repeatmode);
        updateRepeatIndicator(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", Context.MODE_PRIVATE);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if(message != null && message.length() > 0)
            showStatus(message);
    }

    /**
     * Only SHUFFLE shows the "on" icon; SEQUENTIAL and any other mode show "off". Nothing happens
     * when the layout has no indicator.
     */
    private void updateShuffleIndicator(PlaylistMode playlistmode)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_shuffle);
        if(imageview != null)
        {
            switch(playlistmode)
            {
            case SEQUENTIAL:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

            default:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Each of the three modes has its own icon, and an unknown mode shows the "off" icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatmode)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_repeat);
        if(imageview != null)
        {
            switch(repeatmode)
            {
            case OFF:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            default:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Finds the current-time label on first use; later calls, including stopTicker's, reuse it.
     */
    private void setCurrentTime(String time) {
    	if(timeCurrentView == null)
    		timeCurrentView = (TextView)findViewById(R.id.time_current);
    	if(timeCurrentView != null)
    		timeCurrentView.setText(time);
    }

    /**
     * Ignores null or empty messages. The one toast is created on first use and gets new text each
     * time.
     */
    private void showStatus(String message) {
    	if(message != null && message.length() > 0)
    	{
    		if(statusToast == null)
    			statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		if(statusToast != null)
    		{
    			statusToast.setText(message);
    			statusToast.show();
    		}
    	}
    }

    /**
     * True unless a TelephonyManager exists and reports phone type 0, which is
     * TelephonyManager.PHONE_TYPE_NONE. Without a manager the device counts as having telephony.
     */
    private boolean hasTelephony()
    {
        boolean telephony = true;
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
        if(telephonymanager != null && telephonymanager.getPhoneType() == 0)
            telephony = false;
        return telephony;
    }

    /**
     * Puts an indeterminate progress view on the refresh item. Before the menu exists it only
     * records the request, and onCreateOptionsMenu calls this again once the item is found.
     */
    private void showProgress()
    {
        if(refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenActionReady = false;
        } else
        {
            progressWhenActionReady = true;
        }
    }

    /**
     * Also drops any pending request, so a menu built later shows no progress.
     */
    final void hideProgress()
    {
        if(refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressWhenActionReady = false;
    }

    /**
     * The static helpers below give the receiver and callback classes access to this activity's
     * private members and fields.
     */
    static String formatTime(int i)
    {
        return TimeFormatter.format(i);
    }

    static void updateList(Audio74424 audio74424, ListView listview)
    {
        audio74424.refreshList(listview);
    }

    static boolean isPlayingUpdateEnabled()
    {
        return true;
    }

    /**
     * True when the cache service is bound, uri is non-empty and a file exists at the path the
     * service gives for it.
     */
    static boolean isCached(Audio74424 audio74424, String uri)
    {
        return audio74424.audioCacheService != null && uri != null && uri.length() > 0 && new File(audio74424.audioCacheService.getFilePath(uri)).exists();
    }

    // Hands the given playlist to the service, keeping the track the service is currently on.
    static void syncServicePlaylist(Audio74424 audio74424, Playlist newPlaylist)
    {
        if(audio74424.audioService != null && newPlaylist != null)
        {
            Playlist current = audio74424.audioService.getPlaylist();
            if(current != null)
            {
                Playlist.checkState();
                // If the service's playlist is identical to this screen's, the index is left as it
                // is and only the state is copied. Otherwise newPlaylist must match the service's
                // playlist by isSamePlaylist.
                if(!current.isIdentical(audio74424.playlist))
                {
                    // A different playlist in the service stays in place: the method returns
                    // before setPlaylist.
                    if(!current.isSamePlaylist(newPlaylist))
                        return;
                    int index = current.getCurrentIndex();
                    // The service's index is kept while it still points at the playing item.
                    // Otherwise the item is searched for in newPlaylist, first as an item and then
                    // by URI. For example, if index 3 no longer holds the playing item and that
                    // item sits at 5 in newPlaylist, the index becomes 5.
                    if(index == -1 || !AudioItem.isSame(current.getItem(index), audio74424.audioService.getCurrentItem()))
                    {
                        AudioItem audioitem = audio74424.audioService.getCurrentItem();
                        if(audioitem != null)
                        {
                            index = newPlaylist.indexOf(audioitem);
                            if(index == -1)
                                index = newPlaylist.indexOfUri(audioitem.getUri());
                        } else
                        {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newPlaylist's own current index.
                    if(newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The player state is copied whenever the service already had a playlist.
                newPlaylist.setPlayerState(audio74424.audioService.getState());
            }
            audio74424.audioService.setPlaylist(newPlaylist);
            audio74424.audioService.syncPlaylist();
        }
    }

    static void updatePlayButtons(Audio74424 audio74424, boolean playing)
    {
        audio74424.updatePlayPauseButtons(playing);
    }

    static boolean isPositionUpdateEnabled()
    {
        return false;
    }

    static boolean isNowPlayingUpdateEnabled()
    {
        return true;
    }

    /**
     * Each clear helper sets its field to null, false or 0 and returns that same value.
     */
    static AudioItem clearPendingTrackItem(Audio74424 audio74424)
    {
        audio74424.pendingTrackItem = null;
        return null;
    }

    static boolean isCacheUpdateEnabled()
    {
        return false;
    }

    static int resetTrackInfoScrollY(Audio74424 audio74424)
    {
        audio74424.trackInfoScrollY = 0;
        return 0;
    }

    static TrackLoadTask clearInfoTask(Audio74424 audio74424)
    {
        audio74424.infoTask = null;
        return null;
    }

    static void showCurrentTime(Audio74424 audio74424, String time)
    {
        audio74424.setCurrentTime(time);
    }

    /**
     * Stops the ticker and makes the time label visible again. Nothing happens until the label has
     * been found.
     */
    static void stopTicker(Audio74424 audio74424)
    {
        if(audio74424.ticker != null && audio74424.timeCurrentView != null)
        {
            audio74424.ticker.stop();
            audio74424.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the seek bar if needed, sets it to 0 and writes 0:00 even when the bar is missing.
     */
    static void resetSeekBar(Audio74424 audio74424)
    {
        if(audio74424.seekBar == null)
            audio74424.seekBar = (SeekBar)audio74424.findViewById(R.id.seekbar);
        if(audio74424.seekBar != null)
            audio74424.seekBar.setProgress(0);
        audio74424.setCurrentTime("0:00");
    }

    static void startTicker(Audio74424 audio74424)
    {
        if(audio74424.ticker != null)
            audio74424.ticker.start();
    }

    static void updateIndicators(Audio74424 audio74424)
    {
        audio74424.updateShuffleIndicator(audio74424.getPlaylistMode());
        audio74424.updateRepeatIndicator(audio74424.getRepeatMode());
    }

    static void playFirstTrack(Audio74424 audio74424)
    {
        audio74424.playTrack(0);
    }

    static boolean clearPlaylistSync(Audio74424 audio74424)
    {
        audio74424.needsPlaylistSync = false;
        return false;
    }

    static CacheStore clearLoadingPlaylistTask(Audio74424 audio74424)
    {
        audio74424.loadingPlaylistTask = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the transport buttons and the shuffle and repeat boxes. Play, pause and stop go to
     * the service as start intents. Previous and next go to the service only when this playlist is
     * playing; otherwise they move the local current index and refresh the list.
     */
    @Override
    public void onClick(View view)
    {
        if(view == null)
            return;
        int i = view.getId();
        if(i == R.id.play)
        {
            if(audioService != null)
            {
                // Play first hands the local playlist to the service, then starts at the local
                // current index, or at 0 when there is no playlist.
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("fr.eldedex.corancomplet.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);
                startService(intent);
            }
        } else
        if(i == R.id.pause)
        {
            if(audioService != null)
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        } else
        if(i == R.id.stop)
        {
            if(audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        } else
        if(i == R.id.prev)
        {
            // audioService is non-null here because isPlayingPlaylist has checked it.
            if(isPlayingPlaylist())
            {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else
            if(playlist != null)
            {
                playlist.moveToPrevious();
                BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else
        if(i == R.id.next)
        {
            if(isPlayingPlaylist())
            {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else
            if(playlist != null)
            {
                playlist.moveToNext(AdvanceReason.MANUAL);
                BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else
        if(i == R.id.indicator_shuffle_box)
        {
            // SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL, each with a
            // status toast.
            if(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else
        if(i == R.id.indicator_repeat_box)
        {
            // Repeat cycles through OFF, ONE_TRACK and ALL_TRACKS, then back to OFF.
            RepeatMode repeatmode = getRepeatMode();
            switch(repeatmode)
            {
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

    /**
     * Item ids are list positions and group ids pick the action; the playlist index is listOffset
     * plus the position. Groups 1 to 3 set ringtone types 1, 2 and 4, group 4 shares and group 6
     * opens the info progress dialog. Groups 11 and 12 download with and without autoplay, 13
     * cancels a download, 19 deletes the cached file, 14 and 15 play, 16 and 17 pause and stop,
     * and 18 restarts. An id of -1 and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        int itemId = menuitem.getItemId();
        if(itemId == -1)
            return super.onContextItemSelected(menuitem);
        int i = listOffset + itemId;
        switch(menuitem.getGroupId())
        {
        case 1:
            // Each switch is checked again here, as well as when the entry is added.
            if(ringtoneEnabled)
                setAsRingtone(i, 1);
            break;

        case 2:
            if(notificationEnabled)
                setAsRingtone(i, 2);
            break;

        case 3:
            if(alarmEnabled)
                setAsRingtone(i, 4);
            break;

        case 4:
            if(shareEnabled)
            {
                Intent intent;
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String trackTitle = buildTrackTitle(audioitem);
                        String shareText = trackTitle.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getSectionTitle(this, themeStyle)) : trackTitle;
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", shareText);
                    } else
                    {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    intent = null;
                }
                if(intent != null)
                    startActivity(intent);
            }
            break;

        case 6:
            if(playlist != null)
            {
                AudioItem audioitem = playlist.getItem(i);
                if(audioitem != null)
                {
                    audioitem.getType().isLiveStream();
                    // Stored for onPrepareDialog, which starts the fetch when dialog 3 is
                    // prepared.
                    pendingTrackItem = audioitem;
                    showDialog(3);
                }
            }
            break;

        case 11:
            if(playlist != null)
            {
                AudioItem audioitem = playlist.getItem(i);
                if(audioitem != null && audioitem.isCacheable() && !audioitem.getType().isLiveStream())
                {
                    // A bound cache service downloads directly and the break skips the intent.
                    // Otherwise the DOWNLOAD action carries the same URI and autoplay choice.
                    if(audioCacheService != null)
                    {
                        audioCacheService.download(audioitem.getUri(), false, true);
                        break;
                    }
                    Intent intent = new Intent("fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", audioitem.getUri());
                    intent.putExtra("fr.eldedex.corancomplet.extra.AUTOPLAY", true);
                    startService(intent);
                }
            }
            break;

        case 12:
            if(playlist != null)
            {
                AudioItem audioitem = playlist.getItem(i);
                if(audioitem != null && audioitem.isCacheable() && !audioitem.getType().isLiveStream())
                {
                    if(audioCacheService != null)
                    {
                        audioCacheService.download(audioitem.getUri(), false, false);
                        break;
                    }
                    Intent intent = new Intent("fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", audioitem.getUri());
                    intent.putExtra("fr.eldedex.corancomplet.extra.AUTOPLAY", false);
                    startService(intent);
                }
            }
            break;

        case 13:
            if(playlist != null && audioCacheService != null)
            {
                AudioItem audioitem = playlist.getItem(i);
                if(audioitem != null)
                    audioCacheService.cancelDownload(audioitem.getUri());
            }
            break;

        case 14:
            playTrack(i);
            break;

        case 15:
            playTrack(i);
            break;

        case 16:
            // Pause and stop apply only when the chosen row is the current track of the playlist
            // the service holds.
            if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
            {
                audioService.syncPlaylist();
                audioService.setAutoResume(false);
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;

        case 17:
            if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
            {
                audioService.syncPlaylist();
                audioService.setAutoResume(false);
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;

        case 18:
            if(audioService != null && playlist != null)
            {
                boolean changed;
                // The playing row is sought back to 0. Any row also gets its cached progress set
                // to 0 when the cache service is bound, and the list refreshes if either happened.
                if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
                {
                    audioService.syncPlaylist();
                    audioService.setAutoResume(false);
                    audioService.seekTo(0);
                    if(audioCacheService != null)
                        audioCacheService.setProgress(playlist.getUriAt(i), 0);
                    changed = true;
                } else
                if(audioCacheService != null)
                {
                    audioCacheService.setProgress(playlist.getUriAt(i), 0);
                    changed = true;
                } else
                {
                    changed = false;
                }
                if(changed)
                {
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if(baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                }
            }
            break;

        case 19:
            if(playlist != null)
            {
                AudioItem audioitem = playlist.getItem(i);
                if(audioitem != null)
                {
                    if(audioCacheService != null)
                    {
                        audioCacheService.deleteCachedFile(audioitem.getUri());
                        break;
                    }
                    Intent intent = new Intent("fr.eldedex.corancomplet.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", audioitem.getUri());
                    startService(intent);
                }
            }
            break;

        default:
            return super.onContextItemSelected(menuitem);
        }
        return true;
    }

    /**
     * Builds the layout, wires the controls, sets up the action bar and restores the saved state,
     * then obtains the playlist. If the manager is idle, an expandable playlist is requested with
     * LOAD and a fixed one is built straight from the resource arrays. If the manager is busy,
     * only the flags and the progress indicator are restored, and the playlist is left to the
     * receiver.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if(viewstub != null)
        {
            viewstub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep their own id.
            viewstub.setInflatedId(-1);
            View view = viewstub.inflate();
            if(view == null)
            {
                viewstub.setVisibility(View.GONE);
            } else
            {
                TextView titleView = (TextView)view.findViewById(R.id.track_title);
                if(titleView != null)
                    try
                    {
                        // A color string that fails to parse is ignored and the default color
                        // stays.
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch(IllegalArgumentException illegalargumentexception) { }
            }
        }
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
            playButton.setOnClickListener(this);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if(prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if(nextButton != null)
            nextButton.setOnClickListener(this);
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if(shuffleBox != null)
            shuffleBox.setOnClickListener(this);
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if(repeatBox != null)
            repeatBox.setOnClickListener(this);
        if(themeStyle == -1)
            themeStyle = ActionBarHelper.findSectionId(this);
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null)
        {
            ActionBarHelper.setupActionBar(actionbar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionbar, themeStyle);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        boolean trackInfoShownOrLoading;
        if(bundle != null)
        {
            boolean showing = showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            // When track info was shown or still loading, the saved playlist is reloaded
            // without an age limit and the dialog state stays valid.
            trackInfoShownOrLoading = pendingTrackItem != null ? true : showing;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            // Shows the saved title again and caches the title view.
            if(statusText != null)
                setTrackTitle(statusText);
            progressWhenActionReady = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else
        {
            trackInfoShownOrLoading = false;
        }
        needsPlaylistSync = false;
        // When the manager is already loading or expanding, no new request is made here.
        if(!Audio74424_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio74424_track_types, R.array.Audio74424_track_files);
            if(playlistExpandable)
            {
                needRefreshAction = true;
                // A fresh start passes 86400000. Recreation while the info dialog is open or its
                // fetch is pending passes 0.
                loadPlaylist(!showingTrackInfo && !trackInfoShownOrLoading ? 86400000L : 0L);
            } else
            {
                PlaylistExpander playlistexpander = new PlaylistExpander(this);
                playlist = playlistexpander.setId("Audio74424/playlist_391880_62321_74424").setTracks(this, R.array.Audio74424_track_files, R.array.Audio74424_track_titles, R.array.Audio74424_track_descriptions, R.array.Audio74424_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                refreshList(listview);
            }
        } else
        {
            if(bundle == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio74424_track_types, R.array.Audio74424_track_files);
            if(Audio74424_PlaylistManager.isExpanding(this))
                showProgress();
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this screen.
        setVolumeControlStream(3);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        AppStartup.run(this);
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if(display != null)
            lastRotation = display.getRotation();
    }

    /**
     * Adds entries only for valid indexes. Each entry's item id is the list position, so
     * onContextItemSelected adds listOffset again. The phone ringtone entry also needs telephony,
     * and the info entry needs a non-null item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int i = info.position + listOffset;
        if(playlist != null && playlist.isValidIndex(i))
        {
            AudioItem audioitem = playlist.getItem(i);
            if(audioitem != null)
            {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(ringtoneEnabled && hasTelephony())
                contextmenu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            if(notificationEnabled)
                contextmenu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            if(alarmEnabled)
                contextmenu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if(shareEnabled)
                contextmenu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 0 is the about box. Dialog 2 is the track-info dialog, whose view is kept for
     * onPrepareDialog. Dialog 3 is an indeterminate progress dialog whose cancellation goes to
     * CancelTaskListener5.
     */
    @Override
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog;
        switch(i)
        {
        case 0:
            dialog = AboutDialog.createAboutDialog(this);
            break;

        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClickDismissListener2(this)).setOnCancelListener(new CancelListener(this)).create();
            break;

        case 3:
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new CancelTaskListener5(this));
            break;

        default:
            dialog = super.onCreateDialog(i);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.audio_list_options_menu, menu);
        if(shareActionVisible)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null)
            {
                // The provider gets the share intent as it stands when the menu is built, with
                // history in share_history.xml.
                ShareActionProvider shareactionprovider = (ShareActionProvider)shareItem.getActionProvider();
                if(shareactionprovider != null)
                {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    shareactionprovider.setShareIntent(buildShareIntent());
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        // A progress request made before the menu existed is applied once the refresh item is
        // found.
        if(needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(progressWhenActionReady)
                showProgress();
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info fetch, drops the service reference and clears the cover drawables.
     * Unbinding and unregistering the receivers happen in onStop.
     */
    @Override
    protected void onDestroy()
    {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        if(infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if(coverView != null)
        {
            coverView.setImageDrawable(null);
            coverView.setBackgroundDrawable(null);
            coverView = null;
        }
    }

    /**
     * A row tap plays playlist index listOffset plus position; negative indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        int index = listOffset + i;
        if(index >= 0)
            playTrack(index);
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * Handles the options menu. Items that are not marked handled go on to ActionBarHelper and
     * then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean handled;
        switch(menuitem.getItemId())
        {
        case R.id.stop:
            if(audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            handled = true;
            break;

        case R.id.refresh:
            // The scroll position is saved first so that refreshList can restore it after the
            // expansion.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;

        case R.id.shuffle_mode_on:
            setShuffleMode(PlaylistMode.SHUFFLE, null);
            // The shuffle items stay unhandled after setting the mode, so the call still reaches
            // ActionBarHelper and the superclass. The repeat items count as handled only when a
            // playlist exists.
            handled = false;
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;

        case R.id.repeat_mode_off:
            handled = false;
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            handled = false;
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            handled = false;
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;

        case R.id.goto_current_track:
            if(playlist != null)
            {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

        default:
            handled = false;
            break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    /**
     * Saves the scroll position every time the activity pauses.
     */
    @Override
    protected void onPause()
    {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * For dialog 2, fills the track-info fields. Artist, album, year, shoutcast and description
     * each show their heading, line and text when non-empty and hide all three otherwise, and an
     * empty title shows the no-title string. For dialog 3, starts the info fetch for
     * pendingTrackItem: StreamInfoTask for live streams, MetadataExtractTask on an asset file
     * descriptor for assets, RemoteInfoTask otherwise.
     */
    @Override
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        if(i == 2)
        {
            if(showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(titleText != null)
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if(heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if(line != null)
                        line.setVisibility(View.VISIBLE);
                    if(text != null)
                    {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(heading != null)
                        heading.setVisibility(View.GONE);
                    if(line != null)
                        line.setVisibility(View.GONE);
                    if(text != null)
                        text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if(heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if(line != null)
                        line.setVisibility(View.VISIBLE);
                    if(text != null)
                    {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(heading != null)
                        heading.setVisibility(View.GONE);
                    if(line != null)
                        line.setVisibility(View.GONE);
                    if(text != null)
                        text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if(heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if(line != null)
                        line.setVisibility(View.VISIBLE);
                    if(text != null)
                    {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(heading != null)
                        heading.setVisibility(View.GONE);
                    if(line != null)
                        line.setVisibility(View.GONE);
                    if(text != null)
                        text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if(heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if(line != null)
                        line.setVisibility(View.VISIBLE);
                    if(text != null)
                    {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(heading != null)
                        heading.setVisibility(View.GONE);
                    if(line != null)
                        line.setVisibility(View.GONE);
                    if(text != null)
                        text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if(heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if(line != null)
                        line.setVisibility(View.VISIBLE);
                    if(text != null)
                    {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // Posted rather than run at once, so the scroll is restored after the view
                        // has taken the new text.
                        if(scrollview != null)
                            scrollview.post(new ScrollRunnable2(this, scrollview));
                    }
                } else
                {
                    if(heading != null)
                        heading.setVisibility(View.GONE);
                    if(line != null)
                        line.setVisibility(View.GONE);
                    if(text != null)
                        text.setVisibility(View.GONE);
                }
            }
        } else
        if(i == 3)
        {
            AudioItem audioitem = pendingTrackItem;
            if(audioitem != null)
            {
                // The chosen task is kept in infoTask so that onDestroy can cancel it.
                if(audioitem.getType().isLiveStream())
                {
                    pendingTrackItem = audioitem;
                    MetadataCallback2 liveInfoCallback = new MetadataCallback2(this, audioitem);
                    StreamInfoTask remoteinfotask2 = new StreamInfoTask(liveInfoCallback);
                    infoTask = remoteinfotask2;
                    remoteinfotask2.execute(new String[] {
                        audioitem.getUri()
                    });
                } else
                {
                    pendingTrackItem = audioitem;
                    InfoCallback infoCallback = new InfoCallback(this, audioitem);
                    if(audioitem.isAsset())
                    {
                        MetadataExtractTask metadataextracttask = new MetadataExtractTask(infoCallback);
                        infoTask = metadataextracttask;
                        try
                        {
                            String uri = audioitem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // The asset path is folder/uri when the playlist has a non-empty
                            // folder; for example, folder a and uri b.mp3 give a/b.mp3. Otherwise
                            // it is the uri alone.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            metadataextracttask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(path)
                            });
                        }
                        catch(IOException ioexception)
                        {
                            // When the asset cannot be opened, the task and pending item are
                            // cleared and ShowInfoRunnable is posted for the item.
                            ioexception.printStackTrace();
                            infoTask = null;
                            pendingTrackItem = null;
                            if(uiHandler != null)
                                uiHandler.post(new ShowInfoRunnable(this, audioitem));
                        }
                    } else
                    {
                        RemoteInfoTask remoteinfotask = new RemoteInfoTask(infoCallback);
                        infoTask = remoteinfotask;
                        remoteinfotask.execute(new String[] {
                            audioitem.getUri()
                        });
                    }
                }
            } else
            if(uiHandler != null)
            {
                // With no pending item, TrackInfoErrorRunnable2 is posted instead of starting a
                // fetch.
                uiHandler.post(new TrackInfoErrorRunnable2(this));
            }
        }
    }

    /**
     * Each time the menu is shown, checks the submenu entries that match the stored shuffle and
     * repeat modes, with OFF as the default.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuitem = menu.findItem(R.id.shuffle_mode);
        if(menuitem != null)
        {
            SubMenu submenu = menuitem.getSubMenu();
            if(submenu != null)
            {
                MenuItem menuitem1 = submenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if(menuitem1 != null)
                    menuitem1.setChecked(true);
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if(repeatItem != null)
        {
            SubMenu submenu = repeatItem.getSubMenu();
            if(submenu != null)
            {
                RepeatMode repeatmode = getRepeatMode();
                int i;
                switch(repeatmode)
                {
                case OFF:
                    i = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    i = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    i = R.id.repeat_mode_all;
                    break;

                default:
                    i = R.id.repeat_mode_off;
                    break;
                }
                MenuItem checkedItem = submenu.findItem(i);
                if(checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, an EXPANDED status from the manager starts a new expansion, and
     * SAVED starts a load with the one-day limit.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if(playlistExpandable)
        {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio74424_PlaylistManager.getStatus(this);
            if(status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else
            if(status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    /**
     * The list state is held until onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * Marks that a configuration-change instance is being retained; onPause resets the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back, plus listState for onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if(pendingTrackItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if(view != null)
            {
                // The scroll offset is stored only while the info dialog shows; otherwise onCreate
                // reads 0.
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressWhenActionReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the playback service unless it is bound or a bind is pending, registers each receiver
     * once, then refreshes the seek bar.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);
        sourceType = PodcastPreferences.getPlayerType(this);
        if(!serviceBound && !bindRequested)
        {
            bindRequested = true;
            // The bind uses the START action with player type 0, and BIND_AUTO_CREATE creates the
            // service if needed.
            Intent intent = new Intent("fr.eldedex.corancomplet.audio.action.START", null, this, AudioService.class);
            intent.putExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Receivers are created only while their field is null, matching onStop, which unregisters
        // them and sets them to null.
        if(audioServiceReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("fr.eldedex.corancomplet.broadcast.STATE_CHANGED");
            intentfilter.addAction("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED");
            intentfilter.addAction("fr.eldedex.corancomplet.broadcast.TRACK_CHANGED");
            intentfilter.addAction("fr.eldedex.corancomplet.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio74424$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentfilter);
        }
        if(ringtoneReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("fr.eldedex.corancomplet.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio74424$SetRingtoneReceiver(this);
            if(ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, intentfilter1);
        }
        if(playlistReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("fr.eldedex.corancomplet.Audio74424.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("fr.eldedex.corancomplet.Audio74424.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("fr.eldedex.corancomplet.Audio74424.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("fr.eldedex.corancomplet.Audio74424.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("fr.eldedex.corancomplet.Audio74424.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Audio74424$PlaylistManagerReceiver(this);
            if(playlistReceiver != null)
                registerReceiver(playlistReceiver, intentfilter2);
        }
        refreshSeekBar();
    }

    /**
     * Saves an expandable playlist, cancels the pending task, unbinds the service, unregisters the
     * receivers and forgets the cached views.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        // No save is started while the manager is saving or expanding.
        if(playlistExpandable && !Audio74424_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if(pendingLoadTask != null)
        {
            pendingLoadTask.cancel(true);
            pendingLoadTask = null;
        }
        // Resetting bindRequested lets the next onStart bind again.
        if(serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cleared so that refreshSeekBar and setTrackTitle look the views up again after a
        // restart.
        trackTitleView = null;
        seekBar = null;
        hideProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

}
