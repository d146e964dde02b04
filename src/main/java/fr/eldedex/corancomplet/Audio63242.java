/*
 * Shows one playlist of audio tracks as a list, with play, pause, previous and next controls, a
 * seek bar, shuffle and repeat indicators, a track-info dialog and per-row context actions for
 * ringtones, sharing and the download cache. onCreate either builds the playlist from resource
 * arrays or asks Audio63242_PlaylistManager to load or expand it; those results arrive later
 * through PlaylistManagerReceiver, which swaps in the new playlist and hands it to AudioService.
 * onStart binds AudioService and registers three broadcast receivers, and onStop unbinds them,
 * unregisters them and saves an expandable playlist. Playback commands reach the service as
 * started intents, and its broadcasts drive the seek bar, buttons and title text. Shuffle and
 * repeat choices persist in a shared preferences file and are read back whenever a playlist is
 * built or a menu is prepared.
 */
package fr.eldedex.corancomplet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Audio63242 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * File name put into the load, expand and save intents sent to the playlist manager, so all
	 * three operations work on the same stored playlist.
	 */
	static private final String PLAYLIST_FILENAME = "Audio63242_playlist.json";
	/**
	 * Static helper whose only use here is deciding, in onCreate, whether the action bar shows
	 * home as up for the "classic" style.
	 */
	static private HomeUpChecker themeHelper = new HomeUpChecker();

	/**
	 * Id given to both playlists built in this class: the static one in onCreate and the trackless
	 * one in expandPlaylist.
	 */
	static private final String BASE_PLAYLIST_ID = "Audio63242/playlist_391880_62321_63242";

	// Context menu groups.
	private static final int MENU_RINGTONE = 1;
	/**
	 * Each context menu entry carries the row position as its item id, so onContextItemSelected
	 * uses only these group values to pick the action.
	 */
	private static final int MENU_NOTIFICATION = 2;
	private static final int MENU_ALARM = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_INFO = 6;
	private static final int MENU_DOWNLOAD_TO_CACHE_FIRST = 11;
	private static final int MENU_DOWNLOAD_TO_CACHE = 12;
	private static final int MENU_PAUSE_DOWNLOAD = 13;
	private static final int MENU_PLAY_FROM_START = 14;
	private static final int MENU_PLAY_ITEM = 15;
	private static final int MENU_PAUSE_ITEM = 16;
	private static final int MENU_STOP_ITEM = 17;
	private static final int MENU_STOP_AND_RESET_ITEM = 18;
	private static final int MENU_DELETE_CACHED_FILE = 19;

	// Dialog ids.
	private static final int DIALOG_ABOUT = 0;
	/**
	 * Dialog ids for showDialog. Showing DIALOG_GETTING_TRACK_INFO is what starts a metadata
	 * fetch, because onPrepareDialog launches the info task for that id.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Player type passed to the AudioService.
	private static final int AUDIO_PLAYER = 0;
	
	/**
	 * Root view of the track-info dialog. It is inflated in onCreateDialog, filled in
	 * onPrepareDialog, and read in onSaveInstanceState for its scroll offset.
	 */
	private View trackInfoView;
	
	/**
	 * Vertical scroll offset of the info dialog's scroll view. It is saved in onSaveInstanceState
	 * and read back in onCreate so the description reopens at the same place after recreation.
	 */
	int trackInfoScrollY = 0;
	
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * needRefreshAction decides whether the refresh menu item survives onCreateOptionsMenu.
	 * playlistExpandable marks a playlist managed by Audio63242_PlaylistManager, which onStop
	 * saves and onRestart reloads.
	 */
	private boolean needRefreshAction = false;
	private boolean playlistExpandable = false;
	
	// Settable Options for the app
	private boolean shareActionEnabled = true;
	
	/**
	 * The playlist the list shows. It can be null until the manager broadcasts a result, and
	 * PlaylistManagerReceiver replaces it whenever a load or expand finishes.
	 */
	Playlist playlist = null;
	CacheStore cacheStore = null;

	private SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * Feature switches checked twice: once when the context menu is built and again when an entry
	 * is chosen.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;

	/**
	 * Bound playback service. This class only clears it in onDestroy, and its uses here test it
	 * for null first.
	 */
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private CacheRefreshTask3 cacheRefreshTask;
	/**
	 * Metadata task currently filling the info dialog. onDestroy cancels it, and a failed asset
	 * open clears it.
	 */
	TrackLoadTask infoTask = null;

	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView imageView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	private PlayerType playerType = PlayerType.STREAM;

	AudioItem trackInfoItem;

	private Toast toast = null;
	/**
	 * bindRequested blocks onStart and playTrack from calling bindService a second time while a
	 * connection is pending. onStop resets both flags after unbinding, so the next onStart binds
	 * again.
	 */
	boolean bound = false;
	boolean cacheBound = false;
	private boolean bindRequested = false;
	boolean showingTrackInfo = false;
	
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Added to list positions in the click and context menu handlers to turn a row position into a
	 * playlist index.
	 */
	private int listOffset = 0;

	/**
	 * Marks a playback sync to apply once the list exists. refreshList consumes it only when both
	 * a playlist and the service are present, and onCreate clears it.
	 */
	boolean syncPending = false;

	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved
	 * across recreation and compared with the no_track string by AudioServiceReceiver.
	 */
	String statusText;

	private ServiceConnection serviceConnection = new PlaybackServiceConnectionAlt(this);

	private final Handler handler = new Handler();
	
	private int rotation = -1;
	
	/**
	 * Started when playback pauses and stopped on Playing, Preparing and Stopped, each time
	 * forcing the current-time view back to visible.
	 */
	Ticker ticker = new Ticker(new BlinkRunnableAlt(this));

	AudioCacheService audioCacheService;
	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt(this);
	
	private MenuItem refreshItem;
	/**
	 * Records a showProgress call made before the refresh menu item existed, so
	 * onCreateOptionsMenu can apply it once the item is found.
	 */
	private boolean progressWhenReady = false;
	
	boolean timeHidden = false;
	
	/**
	 * List state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState = null;
	
	/**
	 * -1 means the section id has not been looked up yet. onCreate fills it once, and onStart,
	 * share text and the action bar use it.
	 */
	int themeId = -1;
	
	/**
	 * Set true when the activity hands over a retained instance and false again on every pause.
	 */
	private boolean retainingInstance = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The control stub is inflated before the control lookups below run.
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps whatever id the inflated layout root already has instead of overwriting
			// it with an inflated id.
			stub.setInflatedId(ViewStub.NO_ID);
			View musicLayout = stub.inflate();
			if (musicLayout == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView)musicLayout.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// Set the title color to #bebebe.
					try {
						int defaultTextColor = ColorParser.parse("#bebebe");
						trackTitleView.setTextColor(defaultTextColor);
					} catch (IllegalArgumentException e) {
					}
				}				
			}
		}

		ImageButton button = null;
		
		// Play and pause are kept in fields because updatePlayPauseButtons switches their
		// visibility later. Previous and next only need a click listener.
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
		
		button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		
		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.findSectionId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		// Each row of the list has a context menu.
		ListView listView = getListView();
		registerForContextMenu(listView);

		// Set when a track-info request was in flight at recreation; it forces the playlist load
		// below to ignore any stored copy.
		boolean fetchData = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				fetchData = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		syncPending = false;

		// There are three routes. If the manager is already busy, the activity waits for its
		// broadcast. If the track data is expandable, the activity asks the manager to load it.
		// Otherwise it builds the playlist directly from resource arrays and shows it at once.
		boolean loading = Audio63242_PlaylistManager.isLoadingOrExpanding(this);
		if (!loading) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio63242_track_types, R.array.Audio63242_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The normal maximum age is 24*60*60*1000 = 86,400,000 ms, one day. It drops to 0
				// when the info dialog was open or a fetch was pending, so any stored playlist
				// counts as stale.
				long maxAgeMilliSecs = (!this.showingTrackInfo && !fetchData ? 24 * 60 * 60 * 1000 : 0);
				loadPlaylist(maxAgeMilliSecs);
			} else {
				// Load playlist from static data.
				playlist = new PlaylistExpander(this)
								   .setId(BASE_PLAYLIST_ID)
								   .setTracks(this, R.array.Audio63242_track_files, R.array.Audio63242_track_titles, R.array.Audio63242_track_descriptions, R.array.Audio63242_track_types)
								   .setExpandMode(ExpandMode.AUTOMATIC)
								   .setPlaylistMode(getPlaylistMode())
								   .setRepeatMode(getRepeatMode())
								   .setOwner(this.getClass().getName())
								   .build();
				refreshList(listView);
			}
		} else {
			// With no saved state the flags still hold their defaults, so they are recomputed
			// here. With saved state they were already restored above.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio63242_track_types, R.array.Audio63242_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			// The menu may not exist yet. In that case showProgress only sets progressWhenReady,
			// and onCreateOptionsMenu shows the spinner later.
			if (Audio63242_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		AppStartup.run(this);
		
		WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Captures the display rotation at creation time.
		if (display != null) {
			rotation = display.getRotation();
		}
	}
	
	/**
	 * On first use it creates the adapter; on later calls it swaps the playlist into the existing
	 * adapter. It then scrolls to the index and top offset that saveListPosition stored in the
	 * activity's private preferences, defaulting to row 0 at offset 0.
	 */
	private void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio63242));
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
			// A sync flagged before the service connected is applied once the list exists. It
			// starts track 0 when the service is stopped, or when it is active with another
			// playlist.
			if (syncPending && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isActive() && !samePlaylist)) {
					playTrack(0);
				}
				syncPending = false;
			}
		}
	}
	
	/**
	 * Builds "title (album, artist, year)" and includes only the non-empty parts. For example,
	 * title "A", album "B", no artist and year "2001" gives "A (B, 2001)". A shareable URI is then
	 * appended after a space. With no title the URI alone is used, and the result is wrapped in
	 * the listening_to string even when empty.
	 */
	private String nowPlayingText(AudioItem audioItem) {
		String nowPlayingText = "";
		if (audioItem != null) {
			String trackTitle = audioItem.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				String trackAlbum = audioItem.getAlbum();
				String trackArtist = audioItem.getArtist();
				String trackYear = audioItem.getYear();
				boolean hasAlbum = (trackAlbum != null) && (trackAlbum.length() > 0);
				boolean hasArtist = (trackArtist != null) && (trackArtist.length() > 0);
				boolean hasYear = (trackYear != null) && (trackYear.length() > 0);
				nowPlayingText = trackTitle;
				if (hasAlbum || hasArtist || hasYear) {
					nowPlayingText += " (";
					if (hasAlbum) {
						nowPlayingText += trackAlbum;
						if (hasArtist) {
							nowPlayingText += ", " + trackArtist;
						}
						if (hasYear) {
							nowPlayingText += ", " + trackYear;
						}
					} else if (hasArtist) {
						nowPlayingText += trackArtist;
						if (hasYear) {
							nowPlayingText += ", " + trackYear;
						}
					} else if (hasYear) {
						nowPlayingText += trackYear;
					}
					nowPlayingText += ")";
				}
				if (audioItem.hasShareableUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += audioItem.getUri();
				}
			} else {
				String trackFilenamePart = audioItem.getUri();
				if (trackFilenamePart != null && trackFilenamePart.length() > 0) {
					nowPlayingText = audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, nowPlayingText);
	}
    
	/**
	 * Checks run in this order: external storage is mounted, a playlist exists, the position is
	 * valid, the track is not a live stream, and the device suits the chosen type. Each failed
	 * check shows its own toast. On success the work is handed to SetRingtoneService with the
	 * item, the playlist folder and the type.
	 */
	private void setRingtone(int position, int ringtoneType) {	        	
		boolean storageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (storageAvailable) {
			if (playlist != null) {
				AudioItem audioItem = (playlist.isValidIndex(position) ? playlist.getItem(position) : null);
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, 
								       getString(fr.eldedex.corancomplet.R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), 
								       Toast.LENGTH_LONG)
								       .show();
					} else {
						boolean ringtoneSupported = canSetRingtone();
						// Only TYPE_RINGTONE requires telephony support. Notification and alarm
						// sounds go ahead on devices without a phone.
						if (ringtoneSupported || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_ITEM", audioItem);
							setRingtoneIntent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtoneIntent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(setRingtoneIntent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}	
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();        					
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();        				
			}
		} else {
			Toast.makeText(this, 
					       getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), 
					       Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the stored playlist if it is younger than maxAgeMillis. A
	 * PLAYLIST_NOT_LOADED reply makes PlaylistManagerReceiver fall back to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent("fr.eldedex.corancomplet.Audio63242.PlaylistManager.action.LOAD", 
				                           null, 
				                           this, 
				                           Audio63242_PlaylistManager.class);
        loadIntent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadIntent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
	}

	/**
	 * Registers a playlist with no tracks as the manager's current playlist and passes the
	 * resource ids of the track arrays. The manager is asked to save after expanding. The spinner
	 * stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("fr.eldedex.corancomplet.Audio63242.PlaylistManager.action.EXPAND", 
				                   null, 
				                   getApplicationContext(), 
				                   Audio63242_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
			.setId(BASE_PLAYLIST_ID)
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(this.getClass().getName())
			.build();
		if (playlist != null) {
			Audio63242_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID", R.array.Audio63242_track_files);
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio63242_track_titles);
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio63242_track_descriptions);
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio63242_track_types);
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Looks up the total-time view lazily and caches it, so the lookup happens once per activity
	 * instance.
	 */
	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
	 * for any other value. setRingtone is only called here with those three constants.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName = null;
		switch (ringtoneType) {
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName = getString(fr.eldedex.corancomplet.R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName = getString(fr.eldedex.corancomplet.R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = getString(fr.eldedex.corancomplet.R.string.alarm_sound);
				break;
		}
		return ringtoneTypeName;
	}

	/**
	 * Applies the mode to the service and the local playlist, updates the indicator, and stores
	 * the mode's name under REPEAT_MODE in the preferences file that getRepeatMode reads. Menu
	 * paths pass null text, so only the indicator tap shows a toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences preferences = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Shuffling the local playlist happens first. The service's playlist is then shuffled only
	 * when there is no local playlist or its order differs from the local one, and the mode is
	 * persisted under PLAYLIST_MODE.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioServicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(playlistMode);
			if ((playlistMode == PlaylistMode.SHUFFLE) && (playlist == null || !audioServicePlaylist.hasSameOrder(playlist))) {
				audioServicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playlistMode);
		SharedPreferences preferences = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * True only when the service is bound and holds a playlist that isSamePlaylist reports as this
	 * one. Seek bar, buttons, receiver updates and previous/next routing all depend on it.
	 */
	final boolean isPlaylistPlaying() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	// Whether the cache holds a downloaded copy of the given URI.
	boolean isFileCached(String fromUri) {
		// Requires a bound cache service and a non-empty URI, then tests whether a file exists at
		// the path the cache service reports for that URI.
		return audioCacheService != null && fromUri != null && fromUri.length() > 0
				&& new File(audioCacheService.getFilePath(fromUri)).exists();
	}

	/**
	 * The index is used both as the playlist index and as the adapter position. The service
	 * receives the playlist, syncs, and then gets a play intent carrying TRACK_INDEX.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			// Auto-resume is switched off before play, so an explicit track choice is not followed
			// by a resume of the paused track when audio focus returns.
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("fr.eldedex.corancomplet.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes the next updateSeekBar re-read the service's
			// now-playing text, because it sets the title only when this field is null.
			trackTitleView = null;
			// When not yet bound, binding reuses the play intent and the seek bar update waits for
			// the connection. When already bound, the seek bar is refreshed now.
			if (!bound) {
				bindRequested = true;
				this.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	void setCurrentTime(String currentTime) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) { 
			this.currentTimeView.setText(currentTime);
		}
	}
	
	/**
	 * Each repeat mode shows its own drawable, and any unexpected value falls back to the "off"
	 * image.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatImageView = (ImageView) this.findViewById(R.id.indicator_repeat);
		if (repeatImageView != null) {
			switch (repeatMode) {
				case OFF :
					repeatImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK :
					repeatImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS :
					repeatImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default :
					repeatImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * SHUFFLE shows the "on" image; SEQUENTIAL and any other value show the "off" image.
	 */
	void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView shuffleImageView = (ImageView) this.findViewById(R.id.indicator_shuffle);
		if (shuffleImageView != null) {
			switch (playlistMode) {
				case SEQUENTIAL :
					shuffleImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE :
					shuffleImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default :
					shuffleImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * statusText is updated even when the title view cannot be found, so the text is still saved
	 * and restored with the instance.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)this.findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * One Toast instance is reused, so quick repeated taps replace its text instead of queueing
	 * several toasts. Empty or null text is ignored.
	 */
	private void showToast(String text) {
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
	 * Returns true when no TelephonyManager is available or the phone type is anything but
	 * PHONE_TYPE_NONE.
	 */
	private boolean canSetRingtone() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Stores the first visible row and its pixel offset. For example, row 12 scrolled up by 30 px
	 * saves 12 and -30, and refreshList passes them to setSelectionFromTop. It also records the
	 * playlist's player state name and current index.
	 */
	private void saveListPosition() {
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
					editor.putString("playerState", playlist.getPlayerState().name());					
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();				
			}
		}
	}

	/**
	 * The stored preference is read first, with OFF as the default. The playlist, service or OFF
	 * fallback is reached only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Same lookup as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the stored default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences preferences = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			playlistMode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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
	 * The seek bar is looked up again on each call because onStop clears the field. It is enabled
	 * only while the service plays this playlist. Its maximum is the track duration, and a
	 * position or duration of -1 is shown as "0:00".
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					// While playing, progressUpdater is scheduled one second later on the seek
					// bar's queue.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, /* uiUpdateInterval */ 1000); 
					}
				} else {
					seekBar.setProgress(0);
				}
				
				// A fresh listener is installed on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener5(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Exactly one of the two buttons is visible. Pause shows only when playback is running and the
	 * service holds this playlist; otherwise play shows.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean playSelected = (playing && isPlaylistPlaying());
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playSelected) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playSelected) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	Runnable progressUpdater = new ProgressUpdater2(this);

	/**
	 * The playlist goes to the manager through its static setter before the SAVE intent is
	 * started; the intent itself carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("fr.eldedex.corancomplet.Audio63242.PlaylistManager.action.SAVE", 
				                   null, 
				                   this, 
				                   Audio63242_PlaylistManager.class);
		intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio63242_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);		
	}

	/**
	 * Picks the text in priority order. First comes the service's now-playing text, unless it
	 * equals no_track, followed by a shareable URI. Next comes the local current item through
	 * nowPlayingText. If the text is still empty, the section title is used.
	 */
	private Intent createShareIntent() {
		String shareString = "";
		if (this.audioService != null && this.audioService.hasTrack()) {
			String stateText = this.audioService.getNowPlayingText();
			if (stateText != null && stateText.length() > 0 && !stateText.equals(getString(fr.eldedex.corancomplet.R.string.no_track))) {
				shareString = this.getString(fr.eldedex.corancomplet.R.string.listening_to, stateText);
			}
			AudioItem item = this.audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (shareString.length() > 0) {
					shareString += " ";
				}
				shareString += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareString = nowPlayingText(playlist.getCurrentItem());
		}
		if (shareString.length() == 0) {
			shareString = this.getString(fr.eldedex.corancomplet.R.string.listening_to, ActionBarHelper.getSectionTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
		return shareIntent;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// Optional Share action will be created first.
		if (this.shareActionEnabled) {
			// The share intent is built when the menu is created, so it reflects the track at that
			// moment. Share history is kept in share_history.xml.
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Default menu items will be created after the Share action.
		menuInflater.inflate(R.menu.default_options_menu, menu);

		// Optional refresh action.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);		
			if (progressWhenReady) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);		
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * If the refresh item does not exist yet, the request is remembered in progressWhenReady.
	 * Otherwise the item shows an indeterminate progress view and the pending flag is cleared.
	 */
	private void showProgress() {
		if(refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else {
			progressWhenReady = true;
		}
	}
	
	/**
	 * Clears both the progress view and the pending flag, so a progress request made before the
	 * menu existed is also dropped.
	 */
	final void hideProgress() {
		if(refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Check the current shuffle mode.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
			if (shuffleSubMenu != null) {
				// The checked submenu entries are recomputed from the stored modes each time the
				// menu is prepared, so changes made through the indicator taps are reflected.
				PlaylistMode playlistMode = getPlaylistMode();
				int shuffleItemToCheck = (playlistMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				MenuItem shuffleModeItem = shuffleSubMenu.findItem(shuffleItemToCheck);
				if (shuffleModeItem != null) {
					shuffleModeItem.setChecked(true);
				}
			}
		}
		// Check the current repeat mode.
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatSubMenu = repeatItem.getSubMenu();
			if (repeatSubMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int repeatItemToCheck = 0;
				switch (repeatMode) {
					case OFF :
						repeatItemToCheck = R.id.repeat_mode_off;
						break;
					case ONE_TRACK :
						repeatItemToCheck = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS :
						repeatItemToCheck = R.id.repeat_mode_all;
						break;
					default :
						repeatItemToCheck = R.id.repeat_mode_off;
						break;
				}
				MenuItem repeatModeItem = repeatSubMenu.findItem(repeatItemToCheck);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(contextMenu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// Translate the row position into a playlist index.
        int translatedIndex = this.listOffset + info.position;
				
        if (playlist != null && playlist.isValidIndex(translatedIndex)) {
			AudioItem audioItem = playlist.getItem(translatedIndex);
			if (audioItem != null) {
				contextMenu.setHeaderTitle(audioItem.getTitle());
				// Track info is offered only when the item exists. The ringtone entry also
				// requires telephony support on the device.
				contextMenu.add(MENU_TRACK_INFO, info.position, 0, fr.eldedex.corancomplet.R.string.audio_context_menu_track_info);
			}
			else
			{
				contextMenu.setHeaderTitle(fr.eldedex.corancomplet.R.string.audio_context_menu_title);			
			}
			if (ringtoneAllowed && canSetRingtone()) {
				contextMenu.add(MENU_RINGTONE, info.position, 0, fr.eldedex.corancomplet.R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				contextMenu.add(MENU_NOTIFICATION, info.position, 0, fr.eldedex.corancomplet.R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				contextMenu.add(MENU_ALARM, info.position, 0, fr.eldedex.corancomplet.R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				contextMenu.add(MENU_SHARE, info.position, 0, fr.eldedex.corancomplet.R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = true;
		int position = item.getItemId();
		// An item id of -1 does not come from this list, so it goes straight to the superclass.
		if (position != -1) {
			position = this.listOffset + position;
			switch(item.getGroupId()) {
				case MENU_RINGTONE:
					if (ringtoneAllowed) {
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				
				case MENU_NOTIFICATION:
					if (notificationAllowed) {
						setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				
				case MENU_ALARM:
					if (alarmAllowed) {
						setRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				
				case MENU_SHARE:
					if (shareAllowed) {
						Intent intent = null;
						if (playlist != null) { 
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String shareText = nowPlayingText(audioItem);
								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to, ActionBarHelper.getSectionTitle(this, this.themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();        					
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();        				
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				
				// The chosen item is stored before the progress dialog is shown, because
				// onPrepareDialog reads trackInfoItem to start the fetch.
				case MENU_TRACK_INFO:
					AudioItem audioItem = null;
					if (playlist != null) { 
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							boolean isStream = audioItem.getType().isLiveStream();
							this.trackInfoItem = audioItem;
							this.showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				
				// Live streams are skipped. A bound cache service is called directly; otherwise a
				// DOWNLOAD intent is started with AUTOPLAY set to true here and to false for the
				// plain download entry below.
				case MENU_DOWNLOAD_TO_CACHE_FIRST:
					if (playlist != null) { 
						audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable()) {
							boolean isStream = audioItem.getType().isLiveStream();
							if (!isStream) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, true);
								} else {
									Intent intent = new Intent("fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD", 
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
					
				case MENU_DOWNLOAD_TO_CACHE:
					if (playlist != null) { 
						audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable()) {
							boolean isStream = audioItem.getType().isLiveStream();
							if (!isStream) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, false);
								} else {
									Intent intent = new Intent("fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD", 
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
					
				// Cancelling a download needs a bound cache service; there is no intent fallback.
				case MENU_PAUSE_DOWNLOAD:
					if (playlist != null && audioCacheService != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;	
										
				case MENU_PLAY_FROM_START:
					playTrack(position);
					break;
					
				case MENU_PLAY_ITEM:
					playTrack(position);
					break;
					
				// Pause and stop act only on the row that is the current track of the playlist the
				// service is playing. Auto-resume is switched off before the command is sent.
				case MENU_PAUSE_ITEM:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
						boolean isCurrentItem = playlist.isCurrentIndex(position);
						if (isCurrentItem) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
					
				case MENU_STOP_ITEM:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
						boolean isCurrentItem = playlist.isCurrentIndex(position);
						if (isCurrentItem) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
					
				// For the current track, playback seeks to 0 and the cached progress is reset. For
				// other rows only the cached progress is reset, which needs the cache service. The
				// list is redrawn only when something was reset.
				case MENU_STOP_AND_RESET_ITEM:
					boolean progressReset = false;
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUriAt(position), 0);
							}
							progressReset = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(position), 0);							
							progressReset = true;
						}
					}
					if (progressReset) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}					
					}
					break;				
					
				case MENU_DELETE_CACHED_FILE:
					if (playlist != null) { 
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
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
					processed = super.onContextItemSelected(item);
					break;
			}
		} else {
			processed = super.onContextItemSelected(item);
		}
		return processed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list state from onRestoreInstanceState is applied once here and then discarded.
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The scroll position is saved on every pause so that refreshList can restore it after a
		// reload or a new instance.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists reload. An EXPANDED status triggers a new expansion, a SAVED
		// status a load with a one-day maximum age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Audio63242_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		// Cancels a running metadata fetch and drops the service and image references as the
		// activity is destroyed.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		if (imageView != null) {
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
			imageView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Row position plus listOffset gives the playlist index. A negative result is ignored.
		int index = this.listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {		
		if (v != null) {
			int resId = v.getId();
			// Play resends the playlist to the service and starts the current index, or 0 when
			// there is no playlist.
			if (resId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("fr.eldedex.corancomplet.extra.TRACK_INDEX", 
						           (playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 
								   AUDIO_PLAYER);
					this.startService(intent);
				}
			} else if (resId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
			} else if (resId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
			} else if (resId == R.id.prev) {
				// When the service is playing this playlist, previous and next go to the service.
				// Otherwise only the local current index moves and the list is redrawn, with no
				// playback started.
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();        				
				}
			} else if (resId == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();        				
				}
			} 
			else if (resId == R.id.indicator_shuffle_box) {
				PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}							
			}
			else if (resId == R.id.indicator_repeat_box) {
				// Each tap cycles repeat OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
				// toast for each state.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF :
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK :
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS :
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.stop :
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.refresh :
				saveListPosition();
				expandPlaylist();
				break;
			case R.id.share :
				startActivity(createShareIntent());
				break;
			// The shuffle and repeat entries leave processed false, so ActionBarHelper and the
			// superclass still see the item after the mode has changed.
			case R.id.shuffle_mode_on :
				this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
				processed = false;
				break;
			case R.id.shuffle_mode_off :
				this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				processed = false;
				break;
			case R.id.repeat_mode_off :
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				} else {
					processed = false;
				}
				break;
			case R.id.repeat_mode_single :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					processed = false;
				}
				break;
			case R.id.repeat_mode_all :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					processed = false;
				}
				break;
			case R.id.goto_current_track :
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			default :
				processed = false;
				break;
		}
		// Short-circuit order: an item handled here stops; otherwise ActionBarHelper gets the
		// item, and only then the superclass.
		return (processed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
	}

	protected void onStart() {
		super.onStart();
		
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		this.playerType = PodcastPreferences.getPlayerType(this);
		
		// Create and bind the AudioService, if necessary.
		if (!bound && !bindRequested) {
			bindRequested = true;
			
			Intent intent = new Intent("fr.eldedex.corancomplet.audio.action.START", 
									   null, 
									   this, 
									   AudioService.class);
			intent.putExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 
					        AUDIO_PLAYER);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}
			
		// Register for updates from the AudioService.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("fr.eldedex.corancomplet.broadcast.STATE_CHANGED");
			filter.addAction("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED");
			filter.addAction("fr.eldedex.corancomplet.broadcast.TRACK_CHANGED");
			filter.addAction("fr.eldedex.corancomplet.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET");
			filter.addAction("fr.eldedex.corancomplet.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		// Register for updates from the PlaylistManager.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("fr.eldedex.corancomplet.Audio63242.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("fr.eldedex.corancomplet.Audio63242.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("fr.eldedex.corancomplet.Audio63242.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("fr.eldedex.corancomplet.Audio63242.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("fr.eldedex.corancomplet.Audio63242.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// The seek bar is refreshed at start; it stays disabled until the service is bound and
		// playing this playlist.
		updateSeekBar();
	}

	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable) {
			if (!Audio63242_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// Unbinding clears both flags so the next onStart binds again.
		if (bound) {
			unbindService(serviceConnection);
			this.bound = false;
			this.bindRequested = false;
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
		// Cached views are cleared so the next lookups find them again. The spinner is hidden
		// because its menu item may not survive.
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is kept in the field as well as in the bundle. The keys written below
		// match the ones onCreate reads.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag marks a configuration-change restart; onPause resets it.
		this.retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
		
	@Override
	protected void onUserLeaveHint() {
		// Nothing to do when the user leaves the Activity.
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			default:
				dialog = super.onCreateDialog(id);
				break;
				
			case DIALOG_ABOUT :
				dialog = AboutDialog.createAboutDialog(this);
				break;
				
			case DIALOG_TRACK_INFO :
				 // The info view is inflated again each time the dialog is created, and
				 // trackInfoView is updated to point at it for onPrepareDialog and
				 // onSaveInstanceState.
				 LayoutInflater layoutInflater = LayoutInflater.from(this);
				 trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);

					dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
					    .setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
					    .setOnCancelListener(new CancelDismissListener(this))
					    .create();			
				break;
				
			case DIALOG_GETTING_TRACK_INFO :
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog goes through CancelTaskListener4.
				progressDialog.setOnCancelListener(new CancelTaskListener4(this));
				break;
				
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Filled only while showingTrackInfo is set. Each field (artist, album, year,
			// shoutcast, description) shows its heading, line and text when non-empty and hides
			// all three otherwise; an empty title shows track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
        	    TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
        	    if (titleTextView != null) {
        	    	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            	    	titleTextView.setText(trackInfoTitle);
        	    	} else {
        	    		titleTextView.setText(getString(fr.eldedex.corancomplet.R.string.track_has_no_title));
        	    	}
        	    }         
        	    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        	    View artistLine = trackInfoView.findViewById(R.id.artist_line);
        	    TextView valueTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
        	    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            	    if (artistHeading != null) {
            	    	artistHeading.setVisibility(View.VISIBLE);
            	    }           	    
            	    if (artistLine != null) {
            	    	artistLine.setVisibility(View.VISIBLE);
            	    }            
            	    if (valueTextView != null) {
                	    valueTextView.setText(trackInfoArtist);
                	    valueTextView.setVisibility(View.VISIBLE);
            	    }
        	    } else {
        		    if (artistHeading != null) {
            	    	artistHeading.setVisibility(View.GONE);
            	    }           	    
            	    if (artistLine != null) {
            	    	artistLine.setVisibility(View.GONE);
            	    }            
            	    if (valueTextView != null) {
                	    valueTextView.setVisibility(View.GONE);
            	    }
        	    }           	    
        	    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        	    View albumLine = trackInfoView.findViewById(R.id.album_line);
        	    valueTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
        	    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            	    if (albumHeading != null) {
            	    	albumHeading.setVisibility(View.VISIBLE);
            	    }            	   
            	    if (albumLine != null) {
            	    	albumLine.setVisibility(View.VISIBLE);
            	    }           
            	    if (valueTextView != null) {
                	    valueTextView.setText(trackInfoAlbum);
                	    valueTextView.setVisibility(View.VISIBLE);
            	    }
        	    } else {
        		    if (albumHeading != null) {
            	    	albumHeading.setVisibility(View.GONE);
            	    }            	   
            	    if (albumLine != null) {
            	    	albumLine.setVisibility(View.GONE);
            	    }           
            	    if (valueTextView != null) {
                	    valueTextView.setVisibility(View.GONE);
            	    }
        	    }           	     	    
        	    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        	    View yearLine = trackInfoView.findViewById(R.id.year_line);
        	    valueTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
        	    if (trackInfoYear != null && trackInfoYear.length() > 0) {
            	    if (yearHeading != null) {
            	    	yearHeading.setVisibility(View.VISIBLE);
            	    }            	    
            	    if (yearLine != null) {
            	    	yearLine.setVisibility(View.VISIBLE);
            	    }            	    
            	    if (valueTextView != null) {
                	    valueTextView.setText(trackInfoYear);
                	    valueTextView.setVisibility(View.VISIBLE);
            	    }
        	    } else {
        		    if (yearHeading != null) {
            	    	yearHeading.setVisibility(View.GONE);
            	    }            	    
            	    if (yearLine != null) {
            	    	yearLine.setVisibility(View.GONE);
            	    }            	    
            	    if (valueTextView != null) {
                	    valueTextView.setVisibility(View.GONE);
            	    }
        	    }        
        	    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        	    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        	    valueTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        	    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            	    if (shoutcastHeading != null) {
            	    	shoutcastHeading.setVisibility(View.VISIBLE);
            	    }           	    
            	    if (shoutcastLine != null) {
            	    	shoutcastLine.setVisibility(View.VISIBLE);
            	    }            
            	    if (valueTextView != null) {
                	    valueTextView.setText(trackInfoShoutcast);
                	    valueTextView.setVisibility(View.VISIBLE);
            	    }
        	    } else {
        		    if (shoutcastHeading != null) {
            	    	shoutcastHeading.setVisibility(View.GONE);
            	    }           	    
            	    if (shoutcastLine != null) {
            	    	shoutcastLine.setVisibility(View.GONE);
            	    }            
            	    if (valueTextView != null) {
                	    valueTextView.setVisibility(View.GONE);
            	    }
        	    }      
        	    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        	    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        	    valueTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
        	    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            	    if (descriptionHeading != null) {
            	    	descriptionHeading.setVisibility(View.VISIBLE);
            	    }           	    
            	    if (descriptionLine != null) {
            	    	descriptionLine.setVisibility(View.VISIBLE);
            	    }            
            	    if (valueTextView != null) {
                	    valueTextView.setText(trackInfoDescription);
                	    valueTextView.setVisibility(View.VISIBLE);
                	    ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                	    if (scrollView != null) {
                	    	// The scroll restore is posted so that it runs after the description
                	    	// text has been laid out.
                	    	scrollView.post(new ScrollToPositionRunnable5(this, scrollView));
                	    }                	    
            	    }
        	    } else {
        		    if (descriptionHeading != null) {
            	    	descriptionHeading.setVisibility(View.GONE);
            	    }           	    
            	    if (descriptionLine != null) {
            	    	descriptionLine.setVisibility(View.GONE);
            	    }            
            	    if (valueTextView != null) {
                	    valueTextView.setVisibility(View.GONE);
            	    }
        	    }            	    
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem audioItem = this.trackInfoItem;
			if (audioItem != null) {
				boolean isStream = audioItem.getType().isLiveStream();
				if (isStream) {
					
					this.trackInfoItem = audioItem;
					
					StreamInfoCallbackAlt streamInfoCallback = new StreamInfoCallbackAlt(Audio63242.this, audioItem);
				
					StreamInfoTask streamInfoTask = new StreamInfoTask(streamInfoCallback);
					this.infoTask = streamInfoTask;
					streamInfoTask.execute(audioItem.getUri());
				} else {
					
					this.trackInfoItem = audioItem;
					
					TrackInfoCallback3 trackInfoCallback = new TrackInfoCallback3(Audio63242.this, audioItem);
				
					if(audioItem.isAsset()) {
						MetadataExtractTask assetInfoTask = new MetadataExtractTask(trackInfoCallback);
						this.infoTask = assetInfoTask;
						try {
							String fileName = audioItem.getUri();
							if (playlist == null) {
								throw new IOException("No playlist loaded");
							}
							// A non-empty folder is prefixed to the asset name; for example,
							// folder "audio" and URI "track1.mp3" open "audio/track1.mp3".
							String folderName = playlist.getFolder();
							
							// Prepend the folder name, if any.
							if(folderName != null && !"".equals(folderName))
								fileName = folderName + "/" + fileName;
							AssetFileDescriptor assetFileDescriptor = getAssets().openFd(fileName); 
							assetInfoTask.execute(assetFileDescriptor);
						} catch (IOException e) {
							// A missing playlist or a failed asset open clears the task and the
							// stored item, then posts TrackInfoRunnable2 with the item.
							e.printStackTrace();
							this.infoTask = null;
							this.trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable2(this, audioItem));
							}
						}
					}
					else {
						RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackInfoCallback);
						this.infoTask = remoteInfoTask;
						remoteInfoTask.execute(audioItem.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new TrackInfoErrorToast(this));
				}
			}
		}
	}
	
	/**
	 * Turns AudioService broadcasts into seek bar, button, title and list updates. Every broadcast
	 * is ignored unless the service is playing this activity's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Audio63242 activity;

		public AudioServiceReceiver(Audio63242 presentAudioActivity) {
			super();
			this.activity = presentAudioActivity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (this.activity.isPlaylistPlaying()) {
				if ("fr.eldedex.corancomplet.broadcast.STATE_CHANGED".equals(action)) {	
					String stateName = intent.getStringExtra("fr.eldedex.corancomplet.extra.STATE");
					intent.getIntExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", AUDIO_PLAYER);
					// The state extra is parsed with PlayerState.valueOf, so it must match a
					// constant name exactly.
					PlayerState playbackState = PlayerState.valueOf(stateName);
					switch (playbackState) {
						case Paused :
							this.activity.updatePlayPauseButtons(false);
							if (this.activity.ticker != null) {
								this.activity.ticker.start();
							}
							break;
						case Playing :
							this.activity.updateSeekBar();
							this.activity.updatePlayPauseButtons(true);
							if (activity.ticker != null
							 && activity.currentTimeView != null) {
								activity.ticker.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							break;
						case Preparing :
							if (this.activity.audioService != null) {
								this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
							}
							this.activity.updatePlayPauseButtons(true);
							if (activity.ticker != null
							 && activity.currentTimeView != null) {
								activity.ticker.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							if (this.activity.seekBar != null) {
								this.activity.seekBar.setProgress(0);
							}
							this.activity.setCurrentTime("0:00");
							break;
						case Stopped :
							if (this.activity.seekBar == null) {
								this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
							}
							if (this.activity.seekBar != null) {
								this.activity.seekBar.setProgress(0);
							}
							this.activity.setCurrentTime("0:00");
							this.activity.updatePlayPauseButtons(false);
							if (activity.ticker != null
							 && activity.currentTimeView != null) {
								activity.ticker.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							// When playback stops, a title showing anything other than no_track is
							// cleared.
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								this.activity.setTrackTitle("");						
							}
							break;
						default:
							break;
					}
					// The list is redrawn after any state change so rows can reflect the new
					// player state.
					BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				} else if ("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED".equals(action)) {
					if (this.activity.seekBar != null) {
						int progress = intent.getIntExtra("fr.eldedex.corancomplet.extra.SEEK_POSITION", 0);
						this.activity.seekBar.setProgress(progress);
						this.activity.setCurrentTime(TimeFormatter.format(progress));
					}
				} else if ("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {			
					String nowPlayingText = intent.getStringExtra("fr.eldedex.corancomplet.extra.NOW_PLAYING_TEXT");
					// Empty text becomes no_track. Non-empty text is blanked when the service is
					// stopped and the title is not already no_track.
					if (nowPlayingText != null && nowPlayingText.length() != 0) {
						if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					} else {
						nowPlayingText = activity.getString(R.string.no_track);
					}
					this.activity.setTrackTitle(nowPlayingText);
				} else if ("fr.eldedex.corancomplet.broadcast.TRACK_CHANGED".equals(action)) {
					// Nothing to do.
				} else if ("fr.eldedex.corancomplet.broadcast.ERROR".equals(action)) {
					String error = intent.getStringExtra("fr.eldedex.corancomplet.extra.ERROR_MESSAGE");
					if (error != null) {
						this.activity.setTrackTitle(error);
					}
				}
			}
		}
	}
	
	/**
	 * Applies playlist manager results. A load or expand result swaps in the manager's playlist,
	 * carries the stored modes over, and aligns the service with it; a failed load triggers an
	 * expansion, and an expansion error hides the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio63242 activity;

		public PlaylistManagerReceiver(Audio63242 presentAudioActivity) {
			super();
			this.activity = presentAudioActivity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("fr.eldedex.corancomplet.Audio63242.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the swap. It is true when the service is bound and either holds
				// no playlist or holds one matching the old local playlist.
				boolean changePlaylist = this.activity.audioService != null && (this.activity.audioService.getPlaylist() != null ? this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist) : true);
				// Save these settings since we might be loading a playlist from new data.
				RepeatMode repeatMode = this.activity.getRepeatMode();
				PlaylistMode playlistMode = this.activity.getPlaylistMode();
				Playlist currentPlaylist = Audio63242_PlaylistManager.getCurrentPlaylist(); 
				if (currentPlaylist != null) {			
					this.activity.playlist = currentPlaylist;
					
					// Set the repeat and shuffle settings on the new playlist to be the same as the old one.
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setPlaylistMode(playlistMode);
					
					// If the AudioService is already running, keep it in step with the new playlist.
					synchronizePlaylistWithAudioService: {
						if (this.activity.audioService != null && currentPlaylist != null) {
							Playlist audioPlaylist = this.activity.audioService.getPlaylist();
							if (audioPlaylist != null) {
								// Playlist.checkState runs before the isIdentical comparison below.
								Playlist.checkState();
								if (!audioPlaylist.isIdentical(this.activity.playlist)) {
									if (audioPlaylist.isSamePlaylist(currentPlaylist)) {
										// The service's index is kept if its item matches the item
										// the service is playing. Otherwise the playing item is
										// looked up in the new playlist, first by item and then by
										// URI. For example, index 3 with a mismatch, indexOf
										// giving -1 and indexOfUri giving 5 makes the new current
										// index 5.
										int audioTrackIndex = audioPlaylist.getCurrentIndex();
										if (audioTrackIndex == -1 || !AudioItem.isSame(audioPlaylist.getItem(audioTrackIndex), this.activity.audioService.getCurrentItem())) {
											audioTrackIndex = -1;											
											AudioItem playingAudioItem = this.activity.audioService.getCurrentItem();
											if (playingAudioItem != null) {
												// We can't just copy the index from the audioPlaylist to our new playlist 
												// since there is no guarantee that it will be the same. Have to use the
												// filename to look it up.
												audioTrackIndex = currentPlaylist.indexOf(playingAudioItem);
												if (audioTrackIndex == -1) {
													audioTrackIndex = currentPlaylist.indexOfUri(playingAudioItem.getUri());
												}
											}
										}
										if (currentPlaylist.isValidIndex(audioTrackIndex)) {
											// Point to the index of the track that is currently playing.
											currentPlaylist.setCurrentIndex(audioTrackIndex);
										}
									} else {
										// The service holds a different playlist, so it is left
										// untouched and the code skips to the list refresh.
										break synchronizePlaylistWithAudioService;
									}
								}
								// Let the new playlist's state match the old one
								currentPlaylist.setPlayerState(this.activity.audioService.getState());
							}
							// Change the playlist to the new one
							this.activity.audioService.setPlaylist(currentPlaylist);
							this.activity.audioService.syncPlaylist();
						}
					}
					this.activity.refreshList(this.activity.getListView());
					this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
					this.activity.updateRepeatIndicator(this.activity.getRepeatMode());

					// A loaded playlist is saved again, and the seek bar and paused ticker are
					// restored. The expanded branch below does neither.
					this.activity.savePlaylist();
					if (changePlaylist) {
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.syncPlaylist();
					}	
					this.activity.updateSeekBar();
					
					// Restore the paused ticker state.
					if (this.activity.audioService != null
					 && this.activity.isPlaylistPlaying()
					 && this.activity.audioService.getState() == PlayerState.Paused) {
						if (this.activity.ticker != null) {
							this.activity.ticker.start();
						}
					}
				}
			} else if ("fr.eldedex.corancomplet.Audio63242.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Expand the playlist if it couldn't be loaded.
				this.activity.expandPlaylist();		
			} else if ("fr.eldedex.corancomplet.Audio63242.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same hand-over as for a loaded playlist. The spinner is hidden afterwards even
				// when the manager had no playlist to give.
				boolean changePlaylist = this.activity.audioService != null && (this.activity.audioService.getPlaylist() != null ? this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist) : true);
				// Save these settings since we might be loading a playlist from new data.
				RepeatMode repeatMode = this.activity.getRepeatMode();
				PlaylistMode playlistMode = this.activity.getPlaylistMode();
				Playlist currentPlaylist = Audio63242_PlaylistManager.getCurrentPlaylist(); 
				if (currentPlaylist != null) {			
					this.activity.playlist = currentPlaylist;
					
					// Set the repeat and shuffle settings on the new playlist to be the same as the old one.
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setPlaylistMode(playlistMode);
					
					// If the AudioService is already running, keep it in step with the new playlist.
					synchronizePlaylistWithAudioService: {
						if (this.activity.audioService != null && currentPlaylist != null) {
							Playlist audioPlaylist = this.activity.audioService.getPlaylist();
							if (audioPlaylist != null) {
								Playlist.checkState();
								if (!audioPlaylist.isIdentical(this.activity.playlist)) {
									if (audioPlaylist.isSamePlaylist(currentPlaylist)) {
										int audioTrackIndex = audioPlaylist.getCurrentIndex();
										if (audioTrackIndex == -1 || !AudioItem.isSame(audioPlaylist.getItem(audioTrackIndex), this.activity.audioService.getCurrentItem())) {
											audioTrackIndex = -1;											
											AudioItem playingAudioItem = this.activity.audioService.getCurrentItem();
											if (playingAudioItem != null) {
												// We can't just copy the index from the audioPlaylist to our new playlist 
												// since there is no guarantee that it will be the same. Have to use the
												// filename to look it up.
												audioTrackIndex = currentPlaylist.indexOf(playingAudioItem);
												if (audioTrackIndex == -1) {
													audioTrackIndex = currentPlaylist.indexOfUri(playingAudioItem.getUri());
												}
											}
										}
										if (currentPlaylist.isValidIndex(audioTrackIndex)) {
											// Point to the index of the track that is currently playing.
											currentPlaylist.setCurrentIndex(audioTrackIndex);
										}
									} else {
										break synchronizePlaylistWithAudioService;
									}
								}
								// Let the new playlist's state match the old one
								currentPlaylist.setPlayerState(this.activity.audioService.getState());
							}
							// Change the playlist to the new one
							this.activity.audioService.setPlaylist(currentPlaylist);
							this.activity.audioService.syncPlaylist();
						}
					}
					this.activity.refreshList(this.activity.getListView());
					this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
					this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
					if (changePlaylist) {
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.syncPlaylist();
					}
				}
				this.activity.hideProgress();
			} else if ("fr.eldedex.corancomplet.Audio63242.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// The status extra is parsed with valueOf, and only ERROR_EXPANDING has an
					// effect: it hides the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);	
					switch (status) {
						case ERROR_EXPANDING:
							this.activity.hideProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}
	
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio63242 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no handling here.
		}		
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio63242 activity;

		public SetRingtoneReceiver(Audio63242 presentAudioActivity) {
			super();
			this.activity = presentAudioActivity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("fr.eldedex.corancomplet.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
