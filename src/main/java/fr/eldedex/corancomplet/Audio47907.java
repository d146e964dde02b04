/*
 * Shows a fixed list of audio tracks with play, pause, seek, shuffle and repeat controls, and
 * drives playback through a bound AudioService. The playlist is built from resource arrays
 * directly or, when expandable, through the Audio47907_PlaylistManager service, whose shared
 * current-playlist slot carries playlists both ways while intents start load, expand and save
 * jobs. Three receivers registered in onStart and removed in onStop write service and manager
 * broadcasts back into the package-private fields here. Most controls first check
 * isPlaylistPlaying so the activity's playlist and the service's stay matched, and shuffle and
 * repeat choices persist in a named preferences file.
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

public class Audio47907 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by all instances; onCreate asks it whether the action bar shows home as up.
	 */
	private static HomeUpChecker themeHelper = new HomeUpChecker();
	static boolean logEnabled = true;

	private ImageView backgroundImage;
	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	private boolean retainingConfig;
	/**
	 * True while the track info dialog shows details; onPrepareDialog fills the dialog only then,
	 * and onSaveInstanceState saves its scroll offset only then.
	 */
	boolean showingTrackInfo;
	/**
	 * List scroll state held from onRestoreInstanceState until onResume applies it once and clears
	 * it.
	 */
	private Parcelable listState;
	/**
	 * When true the playlist is loaded, expanded and saved through the manager service; onRestart
	 * and onStop act on the playlist only in that case.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh item in the options menu; onCreateOptionsMenu removes the item when this
	 * is false.
	 */
	private boolean needRefreshAction;
	/**
	 * A spinner request waiting for the menu: showRefreshing sets it while refreshMenuItem is
	 * null, and onCreateOptionsMenu applies it and clears it.
	 */
	private boolean showRefreshProgress;
	/**
	 * Null until the menu is built, and null when needRefreshAction caused the item to be removed.
	 */
	private MenuItem refreshMenuItem;
	boolean pendingSync;
	/**
	 * May be null until a load or expand finishes, and the playlist receiver replaces it
	 * wholesale, so uses here check it first.
	 */
	Playlist playlist;
	/**
	 * Item whose details dialog 3 fetches; it is saved across restarts under GettingTrackInfo and
	 * cleared on a failed lookup and in onDestroy.
	 */
	AudioItem trackInfoItem;
	/**
	 * Scroll offset and text of the info dialog, kept in fields so onSaveInstanceState can carry
	 * them across a restart.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * -1 means not yet looked up; onCreate resolves it through ActionBarHelper only while it is
	 * -1.
	 */
	int themeId = -1;
	/**
	 * One toast reused for every status message, so a new message replaces the text of the one on
	 * screen instead of queueing another.
	 */
	private Toast statusToast = null;
	/**
	 * The running info task; onDestroy cancels it and the asset path clears it when opening the
	 * file fails.
	 */
	TrackLoadTask loadTask;
	private CacheSyncTask2 cacheRefreshTask;
	CacheStore cacheStore;
	/**
	 * Added to list positions to get playlist indexes in onListItemClick, onCreateContextMenu and
	 * onContextItemSelected.
	 */
	private int listOffset;
	/**
	 * These flags gate which context menu entries are offered and acted on; showShareAction alone
	 * decides the share action in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	private View trackInfoView;
	/**
	 * Started by the receivers for a paused track and stopped for the other player states;
	 * stopTicker makes the time view visible again afterwards.
	 */
	Ticker ticker;
	/**
	 * Posted one second ahead on the seek bar by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater;
	boolean timeHidden = false;
	/**
	 * Posts the dialog reset and error runnables from onPrepareDialog.
	 */
	private final Handler uiHandler = new Handler();
	private int screenRotation = -1;

	private ServiceConnection audioConnection = new AudioServiceConnection2(this);
	/**
	 * Null until the connection sets it and again after onDestroy; uses check it first.
	 */
	AudioService audioService;
	/**
	 * serviceBinding marks a bindService call already made, so onStart does not bind again before
	 * serviceBound is set; onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private Audio47907$AudioServiceReceiver audioServiceReceiver;
	private Audio47907$PlaylistManagerReceiver playlistReceiver;
	boolean cacheBound;
	private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
	/**
	 * May be null; the download and delete actions then fall back to starting AudioCacheService
	 * with an intent.
	 */
	AudioCacheService audioCacheService;
	private Audio47907$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Last title given to setTrackTitle, kept even when the title view is absent; receivers
	 * compare it with the no-track text and onSaveInstanceState stores it as StatusText.
	 */
	String statusText;

    /**
     * Both the blinking ticker and the seek updater wrap this activity, so they are built per
     * instance.
     */
    public Audio47907() {
		ticker = new Ticker(new VisibilityBlinkRunnable(this));
		seekUpdater = new ProgressUpdateRunnable2(this);
    }

    /**
     * Builds the share line for one item: title, then year, album and artist in that order inside
     * parentheses with empty parts dropped, then the URI when the item allows sharing it. For
     * title Song, year 1999, no album and artist Band the text is Song (1999, Band), plus a space
     * and the URI if shareable. A null item gives an empty description, and the result always
     * passes through the listening_to format string.
     */
    private String describeItem(AudioItem audioItem) {
        String description = "";
        String year;
        boolean hasYear;
        String album;
        boolean hasAlbum;
        String artist;
        boolean hasArtist;
        if (audioItem != null) {
            description = audioItem.getTitle();
            if (description != null && description.length() > 0) {
                year = audioItem.getYear();
                hasYear = (year != null && year.length() > 0) ? true : false;
                album = audioItem.getAlbum();
                hasAlbum = (album != null && album.length() > 0) ? true : false;
                artist = audioItem.getArtist();
                hasArtist = (artist != null && artist.length() > 0) ? true : false;
                if (hasYear || hasAlbum || hasArtist) {
                    description += " (";
                    if (hasYear) {
                        description += year;
                        if (hasAlbum) {
                            description += ", " + album;
                        }
                        if (hasArtist) {
                            description += ", " + artist;
                        }
                    } else if (hasAlbum) {
                        description += album;
                        if (hasArtist) {
                            description += ", " + artist;
                        }
                    } else if (hasArtist) {
                        description += artist;
                    }
                    description += ")";
                }
                if (audioItem.hasShareableUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += audioItem.getUri();
                }
            } else {
                // Without a title only the URI is used, with no metadata or second URI; a null or
                // empty URI leaves the description empty.
                description = audioItem.getUri();
                if (description == null || description.length() <= 0) {
                    description = "";
                } else {
                    description = audioItem.getUri();
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Asks SetRingtoneService to install one track as ringtone, notification or alarm sound after
     * checking, in order, that external storage is mounted, a playlist exists, the index is valid
     * and the item is not a live stream. Each failed check shows its own toast, and the broadcasts
     * that follow are handled by Audio47907$SetRingtoneReceiver.
     */
    private void setItemAsSound(int trackIndex, int ringtoneType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            AudioItem audioItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                }
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, new Object[]{getSoundTypeName(ringtoneType)}),
                                Toast.LENGTH_LONG).show();
                    } else if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_ITEM", audioItem);
                        setRingtoneIntent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtoneIntent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, new Object[]{getSoundTypeName(ringtoneType)}),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to read Audio47907_playlist.json with the caller's maximum age in
     * milliseconds; onCreate passes 24 hours or 0 and onRestart 24 hours.
     * Audio47907$PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
     * broadcasts for this action.
     */
    private void loadSavedPlaylist(long maxAgeInMilliseconds) {
        Intent loadService = new Intent(
                "fr.eldedex.corancomplet.Audio47907.PlaylistManager.action.LOAD",
                null, this, fr.eldedex.corancomplet.Audio47907_PlaylistManager.class);
        loadService.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", "Audio47907_playlist.json");
        loadService.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
        startService(loadService);
    }

    /**
     * Shows the current playlist in the list: the first call creates the PlaylistAdapter and later
     * calls swap the playlist into it. It then restores the scroll position saveListPosition
     * stored, and does nothing when listView is null.
     */
    void refreshPlaylistView(ListView listView) {
        if ( listView != null) {
            if ( getListAdapter() == null ) {
                setListAdapter(new PlaylistAdapter( this, playlist, R.layout.audio_list_row_audio47907));
            } else {
                PlaylistAdapter audioAdapter = (PlaylistAdapter) getListAdapter();
                if (audioAdapter != null) {
                    audioAdapter.setPlaylist(playlist);
                }
            }

            // getPreferences is this activity's own file, separate from the named file that holds
            // the shuffle and repeat modes.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                listView = getListView();

                // listTop is the pixel offset of that row's top, so a row scrolled partly off
                // screen returns to the same place.
                listView.setSelectionFromTop(listIndex, listTop);
            }

            // pendingSync is a one-shot flag. It is cleared after the first refresh that has
            // both a playlist and a service.
            if (pendingSync && playlist != null && audioService != null) {
                boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                // Track 0 starts when the service is stopped, or when it is active and
                // holding some other playlist.
                if (audioService.isStopped() || (audioService.isActive() && !playlistPlaying)) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon; an absent indicator view is skipped.
     */
    private void updateShuffleIcon(PlaylistMode playlistMode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch(playlistMode) {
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
     * Applies a shuffle mode to both the activity's playlist and the service's, updates the icon,
     * stores the mode and shows the message when one is given. Choosing SHUFFLE also calls shuffle
     * on each list.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        Playlist servicePlaylist = null;
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
            // The service list is not reshuffled when hasSameOrder reports it already matches the
            // freshly shuffled activity list, so the two keep one order; with no activity playlist
            // it is shuffled.
            if (playlistMode == PlaylistMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(playlistMode);

        // Stored under PLAYLIST_MODE in the file getPlaylistMode reads; commit writes before
        // returning.
        SharedPreferences settings = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch(repeatMode) {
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
     * Sets the mode on the service and the activity playlist separately, so either may be absent;
     * the mode is stored under REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIcon(repeatMode);

        SharedPreferences settings = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Null or empty messages show nothing; the toast is created on first use.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Shows exactly one of the play and pause buttons when both exist, looking each up on first
     * use.
     */
    void updatePlayPauseButtons(boolean playing) {
        // The pause button appears only when playing is requested and the service holds this
        // activity's playlist; otherwise play stays visible.
        playing = playing && isPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if ( playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cache service holds a local file for the given track URI.
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts the track at trackIndex: marks it current, hands the playlist to the service, turns
     * off auto resume and sends the play action with the index. The adapter must already be set,
     * since the item is read from it, and nothing is sent while audioService is null.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoResume(false);
            Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("fr.eldedex.corancomplet.extra.TRACK_INDEX", trackIndex);
            startService(startIntent);
            // Clearing the cached view makes the next updateSeekBar call setTrackTitle with the
            // service's now-playing text, since it does so only when trackTitleView is null.
            trackTitleView = null;
            // When not yet bound it binds with the same intent; once bound it redraws the seek bar
            // at once.
            if ( !serviceBound) {
                serviceBinding = true;
                bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands a new playlist to the service while keeping playback on the right track. If the
     * service holds a playlist other than newPlaylist and not identical to the activity's, it
     * returns and the service keeps its own. Otherwise the current index comes from the service
     * when its item still matches, or is found in newPlaylist by item and then by URI. For
     * example, if the service's list at index 3 no longer holds the playing item X and newPlaylist
     * has X at 5, newPlaylist's index becomes 5.
     */
    void applyPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        trackIndex = -1;
                        if (audioItem != null) {
                            trackIndex = newPlaylist.indexOf(audioItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        }
                    }
                    // isValidIndex rejects -1 and any out-of-range index, so a track that cannot be
                    // found keeps newPlaylist's own current index.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The service's player state is copied whenever it holds a playlist, even when the
                // index search was skipped.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // With no service playlist at all, newPlaylist is handed over directly.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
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
     * Only the three RingtoneManager types used by the context menu are accepted; any other value
     * throws IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE /*1*/:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION /*2*/:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM /*4*/:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException(
                        "Invalid type: " + soundType);
        }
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
     * statusText is set before the view lookup, so it is recorded even when the title view is
     * absent.
     */
    final void setTrackTitle(String statusText) {
        this.statusText = statusText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    /**
     * Rebuilds the playlist from the track resource arrays through the manager service. A playlist
     * built without setTracks is placed in the manager's shared slot first; the EXPAND intent then
     * names the four resource arrays and the file and asks for a save afterwards, and the refresh
     * spinner shows until the receiver hides it.
     */
    final void expandPlaylist() {
        Intent expandService = new Intent(
                "fr.eldedex.corancomplet.Audio47907.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), fr.eldedex.corancomplet.Audio47907_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
                .setId("Audio47907/playlist_391880_62321_47907").setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Audio47907_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandService.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio47907_track_files);
            expandService.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio47907_track_titles);
            expandService.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio47907_track_descriptions);
            expandService.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio47907_track_types);
            expandService.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME",
                    "Audio47907_playlist.json");
            expandService.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandService);
            showRefreshing();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshPlaylistView(getListView());
        }
    }

    /**
     * Reads the repeat mode from the named preferences, defaulting to OFF when none is stored.
     * Enum.valueOf throws on an unknown stored name rather than returning null, so the fallback to
     * the playlist, then the service, then OFF runs only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences(
                "fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            repeatMode = RepeatMode.valueOf(settings.getString(
                    "REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Same rules as getRepeatMode, with SEQUENTIAL as the default and the last fallback.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences settings = getSharedPreferences(
                "fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            playlistMode = PlaylistMode
                    .valueOf(settings.getString(
                            "PLAYLIST_MODE",
                            PlaylistMode.SEQUENTIAL.name()));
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
     * Records the first visible row and its top offset for refreshPlaylistView to restore. For
     * example, row 12 scrolled 30 pixels off the top stores listIndex 12 and listTop -30, and an
     * empty list stores top 0. With a playlist it also stores the player state name and current
     * track.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Means the service holds this activity's playlist, not that sound is playing; most controls
     * check it before acting through the service.
     */
    final boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Does nothing until the current-time view has been looked up; after stopping, the view is
     * forced visible whatever state the ticker left it in.
     */
    void stopTicker() {
        if ( ticker != null && timeCurrentView != null) {
            ticker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The phone service is the TelephonyManager; an absent manager counts as having a phone, and
     * only PHONE_TYPE_NONE counts as none.
     */
    private boolean hasPhoneService() {
        TelephonyManager manager = (TelephonyManager) getSystemService("phone");
        return !(manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds the plain-text share intent. It uses the service's now-playing text unless empty or
     * the no-track text, plus the current item's URI when shareable; when the service has no track
     * it uses describeItem of the activity playlist's current item; and whenever the text is still
     * empty it falls back to a listening_to line with the section title.
     */
    private Intent createShareIntent() {
        String shareText = "";
        AudioItem audioItem;
        if (audioService != null && audioService.hasTrack()) {
            String statusText = audioService.getNowPlayingText();
            if (!(statusText == null || statusText.length() <= 0 || statusText.equals(getString(R.string.no_track)))) {
                shareText = getString(R.string.listening_to, new Object[]{statusText});
            }
            audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.hasShareableUri()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = describeItem(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to,
                    new Object[]{ActionBarHelper.getSectionTitle(this, themeId)});
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", shareText);
        return shareIntent;
    }

    /**
     * Shows the spinner in the refresh item when the menu exists; otherwise showRefreshProgress
     * keeps the request for onCreateOptionsMenu.
     */
    private void showRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showRefreshProgress = false;
            return;
        }
        showRefreshProgress = true;
    }

    void resetSeekBarAndTime() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Clears the pending flag too, so a request made before the menu existed is dropped.
     */
    final void hideRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        showRefreshProgress = false;
    }

    /**
     * Redraws the seek bar from the service, looking the bar up again on every call. It is
     * disabled unless the service holds this playlist; with a track, max is the duration, progress
     * and current time follow the position, and a position or duration of -1 shows 0:00. While
     * playing, seekUpdater is posted one second later, and each enabled pass reattaches the change
     * listener and updates the buttons.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlaylistPlaying()) {
                seekBar.setEnabled(false);
                return;
            }
            seekBar.setEnabled(true);
            int duration;
            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());
                // Only when no title view is cached, as after playTrack or onStop, is the title
                // taken from the service again.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                duration = audioService.getPosition();
                if (duration != -1) {
                    seekBar.setProgress(duration);
                    setCurrentTime(TimeFormatter.format(duration));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                duration = audioService.getDuration();
                if (duration != -1) {
                    setTotalTime(TimeFormatter.format(duration));
                } else {
                    setTotalTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(seekUpdater, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener( new SeekBarChangeListener( this));
            updatePlayPauseButtons( audioService.isPlaying());
        }
    }

    /**
     * The SAVE intent carries only the file name; the playlist itself goes through the manager's
     * shared slot, which is set just before the service is started.
     */
    final void savePlaylist() {
        Intent saveService = new Intent(
                "fr.eldedex.corancomplet.Audio47907.PlaylistManager.action.SAVE", null, this,
                fr.eldedex.corancomplet.Audio47907_PlaylistManager.class);
        saveService.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", "Audio47907_playlist.json");
        Audio47907_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveService);
    }

    void startTicker() {
        if ( ticker != null) {
            ticker.start();
        }
    }

    /**
     * Reads both modes from preferences, so the icons follow the stored choices rather than the
     * playlist object.
     */
    void refreshIcons() {
        updateShuffleIcon(getPlaylistMode());
        updateRepeatIcon(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The helper runs before the superclass handles the back press.
     */
    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the player controls. Play, pause and stop go to the service whenever it exists;
     * previous and next go to the service only while it holds this playlist, and otherwise just
     * move the local index and redraw the list. The shuffle box toggles SEQUENTIAL and SHUFFLE,
     * and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent startIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    // Resumes at the playlist's current index, or at index 0 when there is no
                    // playlist.
                    startIntent.putExtra("fr.eldedex.corancomplet.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);
                    startService(startIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,  this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                switch(repeatMode) {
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
     * The item id is the adapter position set in onCreateContextMenu, so listOffset is added to
     * get the playlist index. The group id picks the action: 1, 2 and 3 set a sound type, 4
     * shares, 6 opens track info, 14 and 15 play, 16 pauses and 17 stops the current track, 18
     * resets its progress, 11 and 12 download with AUTOPLAY on and off, 13 cancels a download and
     * 19 deletes the cached file. An id of -1 or an unknown group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            trackIndex += listOffset;
            Intent downloadIntent;
            switch(item.getGroupId()) {
                case 2:
                    if (notificationSoundEnabled) {
                        setItemAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 1:
                    if (ringtoneEnabled) {
                        setItemAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 3:
                    if (alarmSoundEnabled) {
                        setItemAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // trackInfoItem is set before showDialog(3) because onPrepareDialog
                            // starts the info lookup for that field.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                String shareText = describeItem(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            new Object[]{ActionBarHelper.getSectionTitle(this, themeId)});
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                            break;
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean trackReset = false;
                        // For the track the service is on, playback seeks to 0 and the cached
                        // progress is cleared too; for any other track only the cache service's
                        // stored progress is reset, which needs that service.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
                            }
                            trackReset = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
                            trackReset = true;
                        }
                        if (trackReset) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 16:
                    // Pause acts only when the service holds this playlist and the chosen row is
                    // its current track; the stop group below uses the same test.
                    if (!(audioService == null || playlist == null || !(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)))) {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (!(audioService == null || playlist == null || !(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)))) {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 14:
                    playTrack(trackIndex);
                    break;
                case 15:
                    playTrack(trackIndex);
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            // A bound cache service is called directly; otherwise
                            // AudioCacheService is started with a DOWNLOAD intent carrying the URI
                            // and autoplay flag. Live streams and non-cacheable items are ignored.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                                break;
                            }
                            downloadIntent = new Intent("fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", audioItem.getUri());
                            downloadIntent.putExtra("fr.eldedex.corancomplet.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                            break;
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                                break;
                            }
                            downloadIntent = new Intent("fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", audioItem.getUri());
                            downloadIntent.putExtra("fr.eldedex.corancomplet.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                            break;
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            // Cancelling needs the bound cache service; there is no intent
                            // fallback here.
                            audioCacheService.cancelDownload(audioItem.getUri());
                            break;
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                                break;
                            }
                            Intent deleteIntent = new Intent("fr.eldedex.corancomplet.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", audioItem.getUri());
                            startService(deleteIntent);
                            break;
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result directly and skip setting
                    // handled.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up the screen: inflates the player controls, wires each control to onClick, applies the
     * action bar theme and background, restores dialog and title state from savedInstanceState,
     * then obtains the playlist. A load or build starts here only when the manager service is not
     * already loading or expanding; otherwise the playlist is left to the manager's broadcasts,
     * which the receivers registered in onStart handle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View playerControls;
        setContentView( R.layout.audio_list);
        ViewStub playerControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (playerControlsStub != null) {
            playerControlsStub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID lets the inflated controls keep their own layout ids, which the
            // findViewById calls below rely on.
            playerControlsStub.setInflatedId(View.NO_ID);
            playerControls = playerControlsStub.inflate();
            // If inflation gives no view the stub is hidden, and the control lookups below find
            // nothing to wire.
            if (playerControls == null) {
                playerControlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) playerControls.findViewById( R.id.track_title);
                if (titleView != null) {
                    try {
                        // A parse failure is swallowed and leaves the title colour as the layout
                        // set it.
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if ( playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        // playerControls is reused as a scratch variable for each remaining control.
        playerControls = (ImageButton) findViewById(R.id.prev);
        if (playerControls != null) {
            playerControls.setOnClickListener(this);
        }
        playerControls = (ImageButton) findViewById(R.id.next);
        if (playerControls != null) {
            playerControls.setOnClickListener(this);
        }
        playerControls =  findViewById(R.id.indicator_shuffle_box);
        if (playerControls != null) {
            playerControls.setOnClickListener(this);
        }
        playerControls =  findViewById(R.id.indicator_repeat_box);
        if (playerControls != null) {
            playerControls.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ActionBarHelper.findSectionId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, Audio47907.themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu( listView);
        boolean showTrackInfo = false;
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio47907_background_image);
        }
        // showTrackInfo becomes true if an info lookup was in progress or the info dialog was
        // showing when state was saved.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                showTrackInfo = true;
            } else {
                showTrackInfo = showingTrackInfo;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Routed through setTrackTitle so the restored text reaches the view and stays in
                // statusText.
                setTrackTitle(statusText);
            }
            showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared on each create; refreshPlaylistView acts on it only when it is set.
        pendingSync = false;
        if ( !Audio47907_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expandability is decided from the track types and files resource arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio47907_track_types, R.array.Audio47907_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = 0;
                // maxAge stays 0 when the info dialog is involved and is 24 hours (86400000 ms)
                // otherwise; the value goes to the manager as MAX_AGE_MILLISECS.
                if ( !showingTrackInfo && !showTrackInfo) {
                    maxAge = 86400000;
                }
                loadSavedPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built at once from the four resource arrays with
                // the stored modes and shown straight away.
                playlist = new PlaylistExpander( this).setId("Audio47907/playlist_391880_62321_47907").setTracks( this, R.array.Audio47907_track_files, R.array.Audio47907_track_titles, R.array.Audio47907_track_descriptions, R.array.Audio47907_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                refreshPlaylistView(listView);
            }
        } else {
            // Only a fresh start recomputes expandability here; after a restart the restored flags
            // stand.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio47907_track_types, R.array.Audio47907_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expand already running gets its spinner back.
            if (Audio47907_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById( R.id.contentLayout));
        AppStartup.run(this);
        // The window service is the WindowManager; the display rotation is recorded once per
        // create.
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            screenRotation = display.getRotation();
        }
    }

    /**
     * Offers info, ringtone, notification, alarm and share entries for a valid row. Each entry's
     * id is the adapter position, not the playlist index, so onContextItemSelected adds listOffset
     * again. The info entry needs a non-null item, and the ringtone entry also needs a phone
     * radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = adapterMenuInfo.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(trackIndex)) {
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasPhoneService()) {
                    menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationSoundEnabled) {
                    menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmSoundEnabled) {
                    menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dialog 0 is the about box, 2 shows track details, and 3 is an indeterminate progress dialog
     * shown while details load, cancelled through a CancelTaskListener. Managed dialogs are
     * created once and reused, so per-show content is set in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
                        .setOnCancelListener(new DialogCancelListener2(this)).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share intent is computed when the menu is built, so it reflects the state at that
     * moment. The refresh item is kept only when needRefreshAction is set, and a spinner requested
     * before the menu existed is applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showRefreshProgress) {
                showRefreshing();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task and drops the references to the info item, the service and the
     * background drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Negative indexes are ignored; the superclass call runs either way.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved first so the redraw after expanding restores it.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE,  null);
                // handled stays false for the shuffle items, so ActionBarHelper and the superclass
                // still see them.
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_single:
                // Repeat items count as handled only with a playlist; without one they fall
                // through to the helper and superclass.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // The item counts as handled if this method, ActionBarHelper or the superclass handles it,
        // tried in that order.
        if (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The list position is saved each time the activity leaves the foreground.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills dialogs before each showing. For dialog 2, each optional field (artist, album, year,
     * shoutcast, description) hides its heading, divider and text when empty and shows them
     * otherwise, and an empty title shows the no-title text. For dialog 3 it starts the lookup for
     * trackInfoItem: a stream info task for live streams, metadata extraction from the asset file
     * for asset items and a remote info task otherwise, kept in loadTask so onDestroy can cancel
     * it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Nothing is filled unless showingTrackInfo is set and onCreateDialog has inflated the
            // details view.
            if (showingTrackInfo && trackInfoView != null) {
                TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                        text.setText(getString(R.string.track_has_no_title));
                    } else {
                        text.setText(trackInfoTitle);
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    // The scroll restore is posted so it runs on a later turn of the UI thread,
                    // after the description text has been set.
                    ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scroller != null) {
                        scroller.post(new ScrollToPositionRunnable(this, scroller));
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        } else if (id == 3) {
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                if (audioItem.getType().isLiveStream()) {
                    trackInfoItem = audioItem;
                    StreamInfoCallback2 callback = new StreamInfoCallback2(this, audioItem);
                    StreamInfoTask infoTask = new StreamInfoTask(callback);
                    loadTask = infoTask;
                    infoTask.execute(new String[]{audioItem.getUri()});
                    return;
                }
                trackInfoItem = audioItem;
                PlaybackInfoCallback metadataCallback = new PlaybackInfoCallback(this, audioItem);
                String trackUrl;
                String folder;
                // Asset items open relative to the playlist folder: folder audio and URI a.mp3
                // give audio/a.mp3, and an empty folder uses the URI as is.
                if (audioItem.isAsset()) {
                    MetadataExtractTask extractTask = new MetadataExtractTask(metadataCallback);
                    loadTask = extractTask;
                    try {
                        trackUrl = audioItem.getUri();
                        if (playlist == null) {
                            // Thrown so a missing playlist takes the same recovery path as a
                            // failed openFd.
                            throw new IOException("No playlist");
                        }
                        folder = playlist.getFolder();
                        if (!(folder == null || "".equals(folder))) {
                            trackUrl = folder + "/" + trackUrl;
                        }
						extractTask.execute(new AssetFileDescriptor[]{getAssets().openFd(trackUrl)});
						return;
					} catch (IOException e) {
						e.printStackTrace();
						// On failure the task and item are cleared and ResetDialogRunnable is
						// posted on the UI handler.
						loadTask = null;
						trackInfoItem = null;
						if (uiHandler != null) {
							uiHandler.post(new ResetDialogRunnable(this, audioItem));
							return;
						}
						return;
					}
				}
				RemoteInfoTask remoteTask = new RemoteInfoTask(metadataCallback);
                loadTask = remoteTask;
                remoteTask.execute(new String[]{audioItem.getUri()});
                return;
            } else if (uiHandler != null) {
                uiHandler.post(new ShowTrackErrorRunnable(this));
                return;
            } else {
                return;
            }
        }
        return;
    }

    /**
     * Checks the radio items that match the stored shuffle and repeat modes each time the menu is
     * shown; any other repeat value checks OFF.
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        SubMenu shuffleModeMenu;
        if (shuffleModeItem != null) {
            shuffleModeMenu = shuffleModeItem.getSubMenu();
            if (shuffleModeMenu != null) {
                MenuItem radioItem = shuffleModeMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (radioItem != null) {
                    radioItem.setChecked(true);
                }
            }
        }
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            shuffleModeMenu = repeatModeItem.getSubMenu();
            if (shuffleModeMenu != null) {
            	RepeatMode repeatMode = getRepeatMode();
                int itemId;
                switch(repeatMode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem radioItem = shuffleModeMenu.findItem(itemId);
                if (radioItem != null) {
                    radioItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Acts only for expandable playlists: an EXPANDED status starts a fresh expand, and a
        // SAVED status reloads the file with a 24-hour maximum age.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Audio47907_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadSavedPlaylist(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied to the list in onResume and then cleared.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause resets
        // the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves list scroll, info dialog fields, pending-refresh flags and the title under the keys
     * onCreate and onRestoreInstanceState read back. The dialog's scroll offset is read from its
     * view only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless it is bound or a bind is already in flight, and registers
     * each of the three receivers once; the null checks stop a second registration. updateSeekBar
     * runs last to draw the current state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        if ( !serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent startIntent = new Intent("fr.eldedex.corancomplet.audio.action.START",
                    null, this, AudioService.class);
            startIntent.putExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);
            bindService(startIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("fr.eldedex.corancomplet.broadcast.STATE_CHANGED");
            filter.addAction("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED");
            filter.addAction("fr.eldedex.corancomplet.broadcast.TRACK_CHANGED");
            filter.addAction("fr.eldedex.corancomplet.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio47907$AudioServiceReceiver( this);
            if (audioServiceReceiver != null) {
                registerReceiver( audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET");
            filter.addAction("fr.eldedex.corancomplet.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio47907$SetRingtoneReceiver( this);
            if (ringtoneReceiver != null) {
                registerReceiver( ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("fr.eldedex.corancomplet.Audio47907.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("fr.eldedex.corancomplet.Audio47907.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("fr.eldedex.corancomplet.Audio47907.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("fr.eldedex.corancomplet.Audio47907.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("fr.eldedex.corancomplet.Audio47907.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Audio47907$PlaylistManagerReceiver( this);
            if (playlistReceiver != null) {
                registerReceiver( playlistReceiver, filter);
            }
        }
        updateSeekBar();
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache task, unbinds, unregisters the receivers and drops cached
     * views.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio47907_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver( audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver( ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver( playlistReceiver);
            playlistReceiver = null;
        }
        // Cleared so the next updateSeekBar sets the title again and looks the seek bar up afresh.
        trackTitleView = null;
        seekBar = null;
        hideRefreshing();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
