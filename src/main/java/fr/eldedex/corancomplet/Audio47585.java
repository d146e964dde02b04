/*
 * Shows one fixed audio playlist as a list with playback controls and drives playback through a
 * bound AudioService. The playlist comes either straight from the track resource arrays or, when
 * it is expandable, from a playlist manager service. In that case loadPlaylist and expandPlaylist
 * send intents, and the answers come back as broadcasts to the playlist receiver, which calls
 * refreshListView and syncServicePlaylist. onStart binds the audio service and registers the three
 * receivers, and onStop undoes both; most service calls are guarded by a null check on
 * audioService. Shuffle and repeat modes live in a shared preferences file and are read back each
 * time through getPlaylistMode and getRepeatMode.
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

/**
 * Also acts as its own click listener: onClick dispatches on the clicked view's id for the
 * transport buttons and the shuffle and repeat indicators.
 */
public class Audio47585 extends SherlockListActivity implements View.OnClickListener
{
    static boolean logEnabled = true;
    private static HomeUpChecker themeHelper = new HomeUpChecker();

    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheRefreshTask;
    
    // Track info dialog
    private View trackInfoView;

    /**
     * Display rotation read in onCreate; it stays -1 until then.
     */
    private int displayRotation = -1;
    /**
     * -1 means not looked up yet. onCreate fills it from ActionBarHelper.findSectionId, and it
     * then selects the action bar theme and the section title used as the fallback share text.
     */
    int themeStyle = -1;
    /**
     * Refreshed from PodcastPreferences each time onStart runs.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Together with serviceBinding, this keeps onStart from binding twice: a bind starts only
     * while both are false, and onStop clears both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    /**
     * Set in onRetainNonConfigurationInstance, when the activity is being recreated for a
     * configuration change, and cleared in onPause.
     */
    private boolean retainingConfig = false;
    /**
     * True when the track resources must be expanded through the playlist manager. It decides
     * whether onStop saves the playlist and whether onRestart reloads it, and it is restored from
     * the saved state.
     */
    private boolean playlistExpandable = false;
    
    // The ActionBar refresh button
    private MenuItem refreshMenuItem;
    /**
     * Keeps the refresh item in the options menu; it is only set when the playlist is expandable.
     */
    private boolean needRefreshAction = false;
    /**
     * Remembers a request to show refresh progress made before the menu item existed.
     * onCreateOptionsMenu replays it, and it survives recreation through the saved state.
     */
    private boolean progressPending = false;
    
    /**
     * Used by onPrepareDialog to post the track info callbacks for later, instead of running them
     * inside the dialog preparation.
     */
    private final Handler handler = new Handler();
    private ServiceConnection audioConnection = new PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
    CacheStore cacheStore;

    // Options menu
    private boolean allowRingtone = true;
    /**
     * Together with allowRingtone, these flags decide which context menu actions are offered in
     * onCreateContextMenu and honoured in onContextItemSelected.
     */
    private boolean allowNotification = true;
    private boolean allowAlarm = true;
    private boolean allowShare = true;
    /**
     * When false, the share action is removed from the options menu.
     */
    private boolean showShareAction = true;

    // Receiver to listen for state changes from the AudioService
    private Audio47585$AudioServiceReceiver audioServiceReceiver = null;

    // Receiver to listen for state changes from the SetRingtoneService
    private Audio47585$SetRingtoneReceiver ringtoneReceiver = null;

    // Receiver to listen for state changes from the playlist manager
    private Audio47585$PlaylistManagerReceiver playlistReceiver = null;

    // Used to show a toast message
    private Toast toast = null;

    // Track title views
    String statusText;
    /**
     * Cached lookup of the title view. playTrack and onStop null it, which makes updateSeekBar set
     * the title again from the service.
     */
    private TextView trackTitleView;

    // Player state
    private ImageButton playButton;
    private ImageButton pauseButton;
    TextView timeCurrentView;
    private TextView timeTotalView;
    SeekBar seekBar;

    boolean cacheBound;
    
    /**
     * The activity's own playlist. It may or may not be the one the audio service plays;
     * isPlayingThisPlaylist tells which, and many controls branch on that answer.
     */
    Playlist playlist;
    boolean timeHidden = false;
    
    /**
     * Blinks the current-time view while this playlist is paused. The playlist receiver starts it
     * and stopTimeBlink stops it.
     */
    Ticker ticker = new Ticker(new ControlBlinkTask(this));
    /**
     * When true, the next refreshListView may start track 0 and then clears the flag; onCreate
     * resets it.
     */
    boolean reloadPending;
    /**
     * Whether the track info dialog (id 2) is open. It is saved and restored so the dialog
     * contents survive recreation.
     */
    boolean showingTrackInfo = false;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched for the dialog. It is set before showDialog(3) and
     * cleared on destroy or when opening an asset fails.
     */
    AudioItem trackInfoItem = null;
    /**
     * Vertical scroll of the track info dialog, captured in onSaveInstanceState and restored from
     * the saved state.
     */
    int trackInfoScrollY;
    private ImageView backgroundImage;
    
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * The running track info task, kept so onDestroy can cancel it.
     */
    TrackLoadTask trackInfoLoader;

    /**
     * Posted on the seek bar one second after each updateSeekBar call while the service is
     * playing.
     */
    Runnable progressTicker = new ProgressUpdateTask(this);
    
    // Save the state of the list view
    private Parcelable listState;
    /**
     * Added to every adapter position to turn it into a playlist index, in list clicks and both
     * context menu methods.
     */
    private int listOffset;

    /**
     * Builds the "listening to" text for an item. With a title, any non-empty artist, album and
     * year are appended in brackets, for example "Title (Artist, 1990)" for an artist and a year. A
     * shareable URI is then added after a space. Without a title, the URI is used instead. A null
     * item gives the template with an empty string.
     */
    private String buildTrackTitle(AudioItem audioItem) {
        boolean haveArtist = false;
        boolean haveAlbum = false;
        boolean haveYear = false;
        StringBuilder text = new StringBuilder();
        String trackTitle = "";
        String artist = "";
        String album = "";
        String year = "";
        if (audioItem != null) {
            trackTitle = audioItem.getTitle();
            // Artist, album and year are only read when the title is non-empty; otherwise the URI
            // stands in for the title further down.
            if (trackTitle != null && trackTitle.length() > 0) {
                artist = audioItem.getArtist();
                album = audioItem.getAlbum();
                year = audioItem.getYear();
                if (artist != null && artist.length() > 0) {
                    haveArtist = true;
                }
                if (album != null && album.length() > 0) {
                    haveAlbum = true;
                }
                if (year != null && year.length() > 0) {
                    haveYear = true;
                }
                // Brackets are added only when at least one detail exists. Example: title "A", no
                // artist, album "B" and year "1990" give "A (B, 1990)".
                if (haveArtist || haveAlbum || haveYear) {
                    text.setLength(0);
                    text.append(trackTitle);
                    text.append(" (");
                    if (haveArtist) {
                        text.append(artist);
                        if (haveAlbum) {
                            text.append(", ");
                            text.append(album);
                        }
                        if (haveYear) {
                            text.append(", ");
                            text.append(year);
                        }
                    } else {
                        if (haveAlbum) {
                            text.append(album);
                            if (haveYear) {
                                text.append(", ");
                                text.append(year);
                            }
                        } else {
                            if (haveYear) {
                                text.append(year);
                            }
                        }
                    }
                    text.append(")");
                    trackTitle = text.toString();
                }
                // The URI is appended whether or not the brackets were added.
                if (audioItem.hasShareableUri()) {
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }
                    trackTitle += audioItem.getUri();
                }
            } else {
                // A null or empty URI becomes the empty string, so the template always receives a
                // non-null argument.
                trackTitle = audioItem.getUri();
                if (trackTitle == null || trackTitle.length() <= 0) {
                    trackTitle = "";
                } else {
                    trackTitle = audioItem.getUri();
                }
            }
        }
        return getString(R.string.listening_to, trackTitle);
    }

    /**
     * Checks run in order, and each failure shows a long toast: storage mounted, a playlist
     * present, a valid index, not a live stream, and for the ringtone type a phone radio. Only
     * when all of them pass is SetRingtoneService started with the item, the playlist folder and
     * the type. Its outcome arrives as a broadcast to SetRingtoneReceiver.
     */
    private void setRingtone(final int trackIndex, final int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                }
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        Toast.makeText(this,
                                       getString(R.string.unable_to_set_live_stream,
                                                 ringtoneTypeName(ringtoneType)),
                                       Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                       R.string.unable_to_set_ringtone_on_wifi,
                                       Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                                   R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                               R.string.error_no_playlist,
                               Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                           getString(R.string.unable_to_set_no_external_storage,
                                     ringtoneTypeName(ringtoneType)),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing maxAge unchanged as the
     * max-age extra. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
     * and the not-loaded case leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("fr.eldedex.corancomplet.Audio47585.PlaylistManager.action.LOAD",
                                   null,
                                   this,
                                   Audio47585_PlaylistManager.class);
        // The same file name is used by expandPlaylist and savePlaylist, so all three work on one
        // file.
        intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME",
                        "Audio47585" + "_playlist.json");
        intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAge);
        startService(intent);
    }
    
    /**
     * Called after every playlist change. It creates the adapter on first use and otherwise points
     * the existing adapter at the current playlist, then restores the list position.
     */
    void refreshListView(final ListView listView) {

        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio47585));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // These keys come from savePlayerPosition. With nothing saved, both default to 0 and
            // the list shows from the top.
            SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // A pending reload starts track 0 when the service is stopped, or when it is active on
            // a different playlist. The flag is cleared either way, so this happens only once.
            if (reloadPending && playlist != null && this.audioService != null) {
                boolean same = playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isActive() && !same)) {
                    this.playTrack(0);
                }
                reloadPending = false;
            }

        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIcon(PlaylistMode playlistMode) {
        final ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            int playlistModeIcon = R.drawable.ic_indicator_shuffle_off;
            switch (playlistMode) {
                case SEQUENTIAL:
                default:
                    playlistModeIcon = R.drawable.ic_indicator_shuffle_off;
                    break;
                case SHUFFLE:
                    playlistModeIcon = R.drawable.ic_indicator_shuffle_on;
                    break;
            }
            shuffleIcon.setImageDrawable(getResources().getDrawable(playlistModeIcon));
        }
    }
    
    /**
     * Applies the mode to both the activity's playlist and the service's playlist, then updates
     * the icon, stores the mode name and optionally shows a toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
        
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            // Switching to SEQUENTIAL does not reorder anything here; only SHUFFLE calls shuffle.
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist aPlaylist = null;
        if (audioService != null) {
            aPlaylist = audioService.getPlaylist();
        }
        if (aPlaylist != null) {
            aPlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                if (playlist != null) {
                    // The service's playlist is reshuffled only when hasSameOrder reports a
                    // different order from the activity's, so a shared order is not shuffled a
                    // second time. With no activity playlist it is always shuffled.
                    if (!aPlaylist.hasSameOrder(playlist)) {
                        aPlaylist.shuffle();
                    }
                } else {
                    aPlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);
        
        // Save in preferences
        SharedPreferences settings = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);
        // The enum name stored here is what getPlaylistMode parses back with valueOf; commit
        // writes synchronously before returning.
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Popup a toast to confirm
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    private void updateRepeatIcon(RepeatMode repeatMode) {
        final ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            int repeatModeIcon = R.drawable.ic_indicator_repeat_off;
            switch (repeatMode) {
                case OFF:
                default:
                    repeatModeIcon = R.drawable.ic_indicator_repeat_off;
                    break;
                case ONE_TRACK:
                    repeatModeIcon = R.drawable.ic_indicator_repeat_one;
                    break;
                case ALL_TRACKS:
                    repeatModeIcon = R.drawable.ic_indicator_repeat_all;
                    break;
            }
            repeatIcon.setImageDrawable(getResources().getDrawable(repeatModeIcon));
        }
    }

    /**
     * Follows the same pattern as setPlaylistMode for the repeat mode: the service first, then the
     * activity's playlist, the icon, and the REPEAT_MODE preference that getRepeatMode reads.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIcon(mode);

        // Save in preferences
        SharedPreferences settings = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // Popup a toast to confirm
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Reuses a single Toast and only changes its text, so quick successive calls update one
     * message instead of creating new ones.
     */
    private void showToast(String text) {
        // Popup a toast to confirm
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of the two buttons is visible: pause only when playing is true and the service
     * holds this activity's playlist, play otherwise. Each button is looked up only while its
     * field is null.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean thisPlaylistPlaying = (playing && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (thisPlaylistPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (thisPlaylistPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Moves the playlist cursor, hands the whole playlist to the service and starts it with a play
     * intent carrying the index. The list adapter must already be set, because the item is read
     * from it; refreshListView sets it.
     */
    void playTrack(final int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem track = (AudioItem) this.getListAdapter().getItem(trackIndex);
        if (track != null && this.audioService != null) {
            this.audioService.setPlaylist(playlist);
            this.audioService.syncPlaylist();
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("fr.eldedex.corancomplet.extra.TRACK_INDEX", trackIndex);
            this.startService(intent);
            // Clearing the cached title view makes updateSeekBar look it up again and show the
            // service's now-playing text.
            trackTitleView = null;
            // When the service is not yet bound, the same intent also binds it; otherwise the seek
            // bar is refreshed at once.
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }
    
    private void setTotalTime(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    /**
     * Any type other than the three RingtoneManager types throws IllegalArgumentException; the
     * callers here pass only those three.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String name = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }
    
    void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }
    
    /**
     * statusText keeps the text even when the view is missing, so onSaveInstanceState can store it
     * and onCreate can restore it.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds an empty playlist shell with the fixed id, the stored modes and this class as owner,
     * and publishes it through the manager's static current playlist. It then asks the manager to
     * fill the shell from the four track resource arrays and to save it afterwards. The result
     * arrives as PLAYLIST_EXPANDED, whose handler reads the filled playlist back from the same
     * static holder and hides the progress shown here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("fr.eldedex.corancomplet.Audio47585.PlaylistManager.action.EXPAND",
                                   null,
                                   this.getApplicationContext(),
                                   Audio47585_PlaylistManager.class);
        // The same id string that onCreate builds by concatenation, so both routes produce
        // playlists with one id.
        Playlist aPlaylist = new PlaylistExpander(this)
            .setId("Audio47585/playlist_391880_62321_47585")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(this.getPlaylistMode())
            .setRepeatMode(this.getRepeatMode())
            .setOwner(this.getClass().getName())
            .build();
        if (aPlaylist != null) {
            Audio47585_PlaylistManager.setCurrentPlaylist(aPlaylist);
            intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Audio47585_track_files);
            intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Audio47585_track_titles);
            intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Audio47585_track_descriptions);
            intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Audio47585_track_types);
            intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME",
                            "Audio47585" + "_playlist.json");
            intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            true);
            startService(intent);
            this.showRefreshProgress();
        } else {
            // If no shell could be built, the list is redrawn with whatever playlist the activity
            // already has.
            Toast.makeText(this,
                           R.string.unable_to_expand_playlist,
                           Toast.LENGTH_LONG).show();
            this.refreshListView(this.getListView());
        }
    }
    
    /**
     * The stored preference wins. valueOf either returns a constant or throws
     * IllegalArgumentException for an unknown stored name, so the fallbacks to the playlist, the
     * service and OFF run only when settings is null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings = this.getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * The same lookup as getRepeatMode, applied to the shuffle mode and defaulting to SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences settings = this.getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            playlistMode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }

        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Stores the first visible row and its top offset in the activity's own preferences, plus the
     * player state and current index when there is a playlist. Example: row 5 scrolled 30 pixels
     * above the list top is stored as listIndex 5 and listTop -30, and refreshListView later calls
     * setSelectionFromTop(5, -30).
     */
    private void savePlayerPosition() {
        // Save the list position
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // With no rows shown, the offset is 0.
        int listTop = (v == null) ? 0 : v.getTop();
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * True when the service's playlist is the same as this activity's, whatever the play state.
     * Several controls use it to choose between commanding the service and moving the local
     * cursor.
     */
    final boolean isPlayingThisPlaylist() {
        return (this.audioService != null && playlist != null &&
                playlist.isSamePlaylist(this.audioService.getPlaylist()));
    }

    /**
     * Assumes a phone when the telephony service is unavailable; only PHONE_TYPE_NONE counts as no
     * phone.
     */
    private boolean hasPhoneService() {
        boolean result = true;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Picks the share text in this order: the service's now-playing text, unless it is the
     * no-track placeholder, plus any shareable URI; then the activity's current item through
     * buildTrackTitle; then the section title. Returns a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String text = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            String trackTitle = this.audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 &&
                !trackTitle.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem = this.audioService.getCurrentItem();
            if (audioItem != null && audioItem.hasShareableUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += audioItem.getUri();
            }
        } else {
            // -1 means the activity's playlist has no current track.
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                text = buildTrackTitle(playlist.getCurrentItem());
            }
        }
        
        if (text.length() == 0) {
            text = this.getString(R.string.listening_to,
                                  ActionBarHelper.getSectionTitle(this, themeStyle));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Replaces the refresh item's action view with an indeterminate progress layout. Before the
     * menu exists, the request is kept in progressPending instead.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears progressPending as well, so a later onCreateOptionsMenu does not show the progress
     * again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Looks the seek bar up afresh on each call and enables it only while the service holds this
     * playlist. The maximum is the track duration, and a position or duration of -1 is shown as
     * 0:00. While the service is playing, progressTicker is posted to run one second later. Each
     * call attaches a new SeekBarListener and updates the play and pause buttons.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (this.audioService != null && this.isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);

                if (this.audioService.hasTrack()) {
                    seekBar.setMax(this.audioService.getDuration());

                    // The title is only set when the view reference has been dropped, as playTrack
                    // and onStop do.
                    if (trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int seekPosition = this.audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    seekPosition = this.audioService.getDuration();
                    if (seekPosition != -1) {
                        setTotalTime(TimeFormatter.format(seekPosition));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (this.audioService.isPlaying()) {
                        seekBar.postDelayed(progressTicker, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
                updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the activity's playlist through the manager's static holder before starting the
     * SAVE intent, which names the same file that loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent("fr.eldedex.corancomplet.Audio47585.PlaylistManager.action.SAVE",
                                   null,
                                   this,
                                   Audio47585_PlaylistManager.class);
        intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME",
                        "Audio47585" + "_playlist.json");
        Audio47585_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the cache file for that
     * URI exists on disk.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // Hands the given playlist to the audio service, keeping its current track when possible
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.isIdentical(playlist)) {
                    // If the service is playing another playlist, the method returns before
                    // anything is handed over, leaving the service untouched.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index when its entry still matches the service's current
                    // item. Otherwise it looks for that item in the new playlist, first as an item
                    // and then by URI, or uses -1. Example: if the service's index is stale and
                    // the new playlist holds the playing item at 4, the index 4 is chosen.
                    int playlistIx = servicePlaylist.getCurrentIndex();
                    if (playlistIx == -1 || !AudioItem.isSame(servicePlaylist.getItem(playlistIx), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            playlistIx = newPlaylist.indexOf(currentItem);
                            if (playlistIx == -1) {
                                playlistIx = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            playlistIx = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's cursor where it
                    // was.
                    if (newPlaylist.isValidIndex(playlistIx)) {
                        newPlaylist.setCurrentIndex(playlistIx);
                    }
                }
                // The player state is copied so the new playlist reports the state the service is
                // in.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // This is also reached when the service has no playlist, in which case it simply
            // receives the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    void stopTimeBlink() {
        // Does nothing until the time view has been looked up by setCurrentTime; after stopping
        // the ticker, the view is made visible.
        if (ticker != null && timeCurrentView != null) {
            ticker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    void startTimeBlink() {
        if (ticker != null) {
            ticker.start();
        }
    }

    /**
     * Both modes are read from preferences, so the icons show the stored choice rather than any
     * playlist's own modes.
     */
    void updateModeIcons() {
        updateShuffleIcon(getPlaylistMode());
        updateRepeatIcon(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View target)
    {
        if (target != null) {
            int id = target.getId();
            // Play hands the activity's playlist to the service and starts it at the playlist's
            // current index, or at 0 when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("fr.eldedex.corancomplet.extra.TRACK_INDEX", (playlist != null)
                                    ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    this.startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service holds this playlist, the service changes tracks. Otherwise only
                // the local cursor moves, and the adapter is redrawn so the highlighted row
                // follows.
                if (isPlayingThisPlaylist()) {
                	this.startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                    	playlist.moveToPrevious();
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                       R.string.error_no_playlist,
                                       Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                	this.startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                    	playlist.moveToNext(AdvanceReason.MANUAL);
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                       R.string.error_no_playlist,
                                       Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two modes based on the stored mode and confirms with a
                // toast.
                PlaylistMode mode = this.getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                                    this.getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                                    this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                RepeatMode mode = this.getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                      this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                      this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                      this.getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The item id is the list position that onCreateContextMenu passed to menu.add, and the group
     * id picks the action; listOffset turns the position into a playlist index. An id of -1 or an
     * unknown group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        int position = item.getItemId();
        if (position != -1) {
            final int trackIndex = listOffset + position;
            switch (item.getGroupId()) {
                // Groups 1 to 3 set the track as ringtone, notification sound or alarm sound, each
                // only while its allow flag is on.
                case 1:
                    if (allowRingtone) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (allowNotification) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (allowAlarm) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Shares the item's title text as plain text; an empty text falls back to the
                // section title.
                case 4:
                    if (allowShare) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                String message = this.buildTrackTitle(audioItem);
                                if (message.length() == 0) {
                                    message = this.getString(R.string.listening_to,
                                                             ActionBarHelper.getSectionTitle(this, this.themeStyle));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this,
                                               R.string.error_could_not_get_selected_item,
                                               Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                           R.string.error_no_playlist,
                                           Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Only records the item and opens the progress dialog; onPrepareDialog for id 3
                // starts the matching info loader.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 download a cacheable, non-live item, directly through the bound
                // cache service or else through an intent that starts the service. They differ
                // only in the final boolean, true here and false in group 12, which the intent
                // route passes as the autoplay extra.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isCacheable() &&
                            !audioItem.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUri(),
                                                              false,
                                                              true);
                            } else {
                                Intent intent = new Intent("fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD",
                                                           null,
                                                           this.getApplicationContext(),
                                                           AudioCacheService.class);
                                intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI",
                                                audioItem.getUri());
                                intent.putExtra("fr.eldedex.corancomplet.extra.AUTOPLAY",
                                                true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isCacheable() &&
                            !audioItem.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUri(),
                                                              false,
                                                              false);
                            } else {
                                Intent intent = new Intent("fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD",
                                                           null,
                                                           this.getApplicationContext(),
                                                           AudioCacheService.class);
                                intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI",
                                                audioItem.getUri());
                                intent.putExtra("fr.eldedex.corancomplet.extra.AUTOPLAY",
                                                false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(trackIndex);
                    break;
                case 15:
                    playTrack(trackIndex);
                    break;
                // Pause and stop (groups 16 and 17) act only when the chosen row is the current
                // track of the playlist the service is playing.
                case 16:
                    if (this.audioService != null && 
                        playlist != null &&
                        playlist.isSamePlaylist(this.audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(trackIndex)) {
                        this.audioService.syncPlaylist();
                        this.audioService.setAutoResume(false);
                        Intent intent = new Intent(this.audioService.getPauseAction(),
                                                   null,
                                                   this,
                                                   this.audioService.getClass());
                        this.startService(intent);
                    }
                    break;
                case 17:
                    if (this.audioService != null && 
                        playlist != null &&
                        playlist.isSamePlaylist(this.audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(trackIndex)) {
                        this.audioService.syncPlaylist();
                        this.audioService.setAutoResume(false);
                        Intent intent = new Intent(this.audioService.getStopAction(),
                                                   null,
                                                   this,
                                                   this.audioService.getClass());
                        this.startService(intent);
                    }
                    break;
                // Resets the track's progress to 0. For the track the service is playing, it also
                // seeks to 0; for any other track it only resets the cache's stored progress,
                // which needs the cache service. The list is redrawn only when something changed.
                case 18:
                    if (this.audioService != null && playlist != null) {
                        boolean listUpdated = false;
                        if (playlist.isSamePlaylist(this.audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(trackIndex)) {
                            this.audioService.syncPlaylist();
                            this.audioService.setAutoResume(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(playlist.getUriAt(trackIndex),
                                                              0);
                            }
                            listUpdated = true;
                        } else {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(playlist.getUriAt(trackIndex),
                                                              0);
                                listUpdated = true;
                            }
                        }
                        if (listUpdated) {
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file directly when the cache service is bound, and otherwise
                // through a DELETE intent.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("fr.eldedex.corancomplet.AudioCache.action.DELETE",
                                                           null,
                                                           this.getApplicationContext(),
                                                           AudioCacheService.class);
                                intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI",
                                                audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.audio_list);

        // The control bar is inflated from a stub. With View.NO_ID the inflated layout keeps its
        // own id, and the views inside it, such as track_title and play, are found below.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            View inflated = viewStub.inflate();
            if (inflated != null) {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // If parsing fails, the layout's own colour is kept.
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                    }
                }
            } else {
                viewStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        
        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        
        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // Looked up only once; a value that is already set is kept.
        if (this.themeStyle == -1) {
            this.themeStyle = ActionBarHelper.findSectionId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }
        
        final ListView listView = this.getListView();
        // Attaches the context menu built in onCreateContextMenu to the list.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage,
                                      getResources(),
                                      R.drawable.audio47585_background_image);
        }

        // trackInfoPending becomes true when the dialog was open or a track info fetch was under
        // way before recreation.
        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = showingTrackInfo;
            if (trackInfoItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        reloadPending = false;
        
        // When the manager is idle, an expandable playlist is loaded from its saved file, while a
        // fixed one is built here from the resource arrays and shown at once. While the manager is
        // busy, its result arrives through the playlist receiver instead.
        if (!Audio47585_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                                                        R.array.Audio47585_track_types,
                                                        R.array.Audio47585_track_files);
            // The load passes 1000 * 60 * 60 * 24 = 86,400,000 ms (one day) as the max age, or 0
            // when the track info dialog is open or pending.
            if (playlistExpandable) {
                // The playlist can be expanded, so we need the refresh action
                needRefreshAction = true;
                // Load the Playlist
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 1000 * 60 * 60 * 24 : 0);
            } else {
                this.playlist = new PlaylistExpander(this)
                	.setId("Audio47585" + "/" + "playlist_391880_62321_47585")
                    .setTracks(this,
                       R.array.Audio47585_track_files,
                       R.array.Audio47585_track_titles,
                       R.array.Audio47585_track_descriptions,
                       R.array.Audio47585_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(this.getPlaylistMode())
                    .setRepeatMode(this.getRepeatMode())
                    .setOwner(this.getClass().getName())
                    .build();
                this.refreshListView(listView);
            }
        } else {
            // After recreation, the saved expandability and refresh flags are kept; only a fresh
            // start recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                                                            R.array.Audio47585_track_types,
                                                            R.array.Audio47585_track_files);
                // The playlist can be expanded, so we need the refresh action
                needRefreshAction = playlistExpandable;
            }
            // An expansion that is still running shows progress, which the PLAYLIST_EXPANDED or
            // error broadcast hides later.
            if (Audio47585_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // While this activity is in front, the hardware volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        AppStartup.run(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        
    }
    
    /**
     * Each item uses the row position as its id and an action group number that
     * onContextItemSelected switches on. Rows outside the playlist get no items. The info item is
     * added only when the row has an item, and the ringtone item only on devices with telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // registerForContextMenu in onCreate attached this menu to the list, so menuInfo carries
        // the adapter position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = listOffset + info.position;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (allowRingtone && hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (allowNotification) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (allowAlarm) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (allowShare) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Dialog ids: 0 is the about dialog, 2 the track info dialog, and 3 the progress shown
        // while track info loads.
        switch (id) {
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case 2:
                // The inflated view is kept in trackInfoView, where onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                                       new DialogClickListener(this))
                    .setOnCancelListener(new DialogCancelListener(this))
                    .create();
                break;
            case 3:
                {
                    final ProgressDialog pd = new ProgressDialog(this);
                    dialog = pd;
                    pd.setMessage(getString(R.string.getting_track_info));
                    pd.setIndeterminate(true);
                    pd.setOnCancelListener(new TaskCancelListener(this));
                }
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getSupportMenuInflater();

        // Inflate the items, these displayed when the menu button is pressed
        mi.inflate(R.menu.audio_list_options_menu, menu);
        
        // The Share action requires a special ActionProvider
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // The provider receives the share intent once, built from the state at the time
                // the menu is created.
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        // Inflate the actionbar items
        mi.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needed, and a progress request made before the menu
        // existed is applied now that the item can be found.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                this.showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels a running info loader and drops the references to the service, the item and the
        // background image; clearing both drawables releases the image from the view.
        ActivityLifecycleHelper.onDestroy(this);
        
        super.onDestroy();

        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        trackInfoItem = null;
        this.audioService = null;
        
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }

    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int trackIndex = listOffset + position;
        // Negative indexes are ignored, and the click is still passed on to the superclass.
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Items not handled in this switch go to ActionBarHelper and then to the superclass.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved first, so refreshListView can restore it when the
                // expanded playlist arrives.
                savePlayerPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                {
                    Intent intent = createShareIntent();
                    this.startActivity(intent);
                    handled = true;
                }
                break;
            // The shuffle items leave handled false, so after the mode is set the item is also
            // offered to ActionBarHelper and the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // The repeat items act only when a playlist exists; otherwise they are passed on.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this,
                               R.string.no_current_track,
                               Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // List position and player state are written on every pause, for refreshListView to
        // restore.
        savePlayerPosition();
        retainingConfig = false;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // For id 2 the track info view is filled from the trackInfo fields, and for each empty
        // field the heading, divider line and text are hidden together. For id 3 the loader that
        // matches the item is started: a stream info task for live streams, metadata extraction
        // for assets, and a remote task otherwise.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                View view = null;
                TextView textView = null;
                
                // Title
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title shows the no-title string instead of hiding the row.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Artist
                view = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Album
                view = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                // Year
                view = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                // Shoutcast
                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Description/Comment
                view = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionTask(this, scrollView));
                        }
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem trackInfo = this.trackInfoItem;
            if (trackInfo != null) {
                if (trackInfo.getType().isLiveStream()) {
                    this.trackInfoItem = trackInfo;
                    AudioViewStreamInfoCallback callback =
                        new AudioViewStreamInfoCallback(this, trackInfo);
                    StreamInfoTask task = new StreamInfoTask(callback);
                    this.trackInfoLoader = task;
                    task.execute(new String[] { trackInfo.getUri() });
                } else {
                    // See if we should load local or remote metadata
                    this.trackInfoItem = trackInfo;
                    ItemInfoCallback remoteCallback =
                        new ItemInfoCallback(this, trackInfo);
                        
                    // Asset files are opened from the app's assets, prefixed by the playlist
                    // folder when it has one; for example, folder "audio" and URI "a.mp3" open
                    // "audio/a.mp3".
                    if (trackInfo.isAsset()) {
                        MetadataExtractTask task = new MetadataExtractTask(remoteCallback);
                        this.trackInfoLoader = task;
                        try {
                            String fileName = trackInfo.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(fileName) });
                        } catch (IOException ioe) {
                            // If the asset cannot be opened, the loader and item are cleared and
                            // ItemInfoRunnable is posted for the item.
                            ioe.printStackTrace();
                            this.trackInfoLoader = null;
                            this.trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ItemInfoRunnable(this, trackInfo));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(remoteCallback);
                        this.trackInfoLoader = task;
                        task.execute(new String[] { trackInfo.getUri() });
                    }
                }
            } else {
                // Without an item there is nothing to load, so TrackInfoErrorTask is posted
                // instead.
                if (handler != null) {
                    handler.post(new TrackInfoErrorTask(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        SubMenu subMenu;
        
        // Each time the menu is shown, the submenu entries that match the stored shuffle and
        // repeat modes are checked.
        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                PlaylistMode playlistMode = this.getPlaylistMode();
                int itemId = (playlistMode == PlaylistMode.SEQUENTIAL)
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = this.getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                }
                item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists, the manager's status is read again when the activity comes
        // back: EXPANDED starts a new expansion, and SAVED starts a load with a one-day max age.
        if (this.playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            // Determine the status of the PlaylistManager
            PlaylistStatus status =
                Audio47585_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedState ) {
        super.onRestoreInstanceState( savedState );
        // The list state is kept for onResume, which applies it once and then clears it.
        listState = savedState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            this.getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys match the ones onCreate and onRestoreInstanceState read; the dialog scroll
        // position is captured only while the track info dialog is showing.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        // See if we should change the ActionBar theme
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeStyle);

        playerType = PodcastPreferences.getPlayerType(this);
        
        // Establish a connection with the audio service
        if (!serviceConnected && !serviceBinding) {
            // serviceBinding is set before bindService, so a second onStart before the connection
            // arrives does not bind again.
            serviceBinding = true;
            final Intent intent = new Intent("fr.eldedex.corancomplet.audio.action.START", 
                                             null, 
                                             this,
                                             AudioService.class);
            intent.putExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null, and onStop unregisters it and
        // nulls the field, so every start registers each receiver once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("fr.eldedex.corancomplet.broadcast.STATE_CHANGED");
            filter.addAction("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED");
            filter.addAction("fr.eldedex.corancomplet.broadcast.TRACK_CHANGED");
            filter.addAction("fr.eldedex.corancomplet.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio47585$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                // Register for broadcasts from the audio service
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET");
            filter.addAction("fr.eldedex.corancomplet.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio47585$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                // Register for broadcasts from the SetRingtoneService
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("fr.eldedex.corancomplet.Audio47585.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("fr.eldedex.corancomplet.Audio47585.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("fr.eldedex.corancomplet.Audio47585.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("fr.eldedex.corancomplet.Audio47585.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("fr.eldedex.corancomplet.Audio47585.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio47585$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                // Register for broadcasts from the playlist manager
                registerReceiver(playlistReceiver, filter);
            }
        }
        
        // Brings the seek bar up to date with whatever the service reports at start.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable &&
            !Audio47585_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // If we were successfully bound to the service and we're done with it,
        // then disconnect the service
        if (serviceConnected) {
            // Unbinds only when connected, and clears both flags so the next onStart binds again.
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
        }

        // Unregister receivers
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
    
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The view references are dropped so they are looked up again after a restart; because
        // trackTitleView is null, updateSeekBar sets the title again.
        trackTitleView = null;
        seekBar = null;
        
        // Also clears any pending progress request.
        hideRefreshProgress();
        
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
