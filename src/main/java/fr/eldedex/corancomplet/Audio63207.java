/*
 * Shows one fixed playlist of audio tracks as a list with play, pause, previous, next, seek,
 * shuffle and repeat controls, and drives playback through a bound AudioService. An expandable
 * playlist is loaded or expanded by Audio63207_PlaylistManager, whose results return as
 * broadcasts; other playlists are built in onCreate from resource arrays. Commands reach the
 * service as startService intents after the activity's playlist has been handed over with
 * setPlaylist and syncPlaylist. Shuffle and repeat modes live in a shared preferences file and are
 * reapplied to every new playlist, while scroll position, track info fields and status text
 * survive recreation.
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
 * One onClick handles the play, pause, stop, previous and next buttons as well as both mode
 * indicator boxes, dispatching on the clicked view's id.
 */
public class Audio63207 extends SherlockListActivity implements View.OnClickListener {
	
	static boolean verbose = true;
	private static HomeUpChecker themeHelper = new HomeUpChecker();

	/**
	 * Action bar section id; -1 means not yet looked up, so onCreate fills it only once and the
	 * same value later themes the action bar and names the share fallback text.
	 */
	int themeStyle = -1;
	
	/**
	 * Player type read from the podcast preferences in every onStart.
	 */
	private PlayerType playbackSource = PlayerType.STREAM;
	private Toast toast = null;
	boolean cacheBound;
	boolean serviceBound = false;
	/**
	 * Set just before bindService in onStart and cleared with serviceBound in onStop, so a second
	 * onStart while the bind is still pending does not bind again.
	 */
	private boolean bindRequested = false;
	/**
	 * Display rotation captured at the end of onCreate; -1 until a display is available.
	 */
	private int rotation = -1;

	/*
	 * Which entries the track context menu offers, and whether the
	 * share action is shown in the options menu
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of giving it a
	 * ShareActionProvider.
	 */
	private boolean shareMenuVisible = true;

	boolean timeHidden = false;
	/**
	 * True when the playlist comes from the playlist manager rather than being built in place;
	 * restored from saved state, and it decides whether onStop saves the playlist and onRestart
	 * reloads it.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh action in the options menu; set only for expandable playlists and saved
	 * across recreation.
	 */
	private boolean needRefresh;
	/**
	 * When true, refreshList starts the first track once a playlist and a bound service are both
	 * present; onCreate clears it, so it only takes effect if set later.
	 */
	boolean selectionPending;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in the next onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Added to each list position before it is used as a playlist index, in clicks and in the
	 * context menu.
	 */
	private int listOffset;
	/**
	 * Refresh item found in onCreateOptionsMenu; null when the menu has none, in which case
	 * progress requests wait in refreshPending.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * A progress request made before the refresh item existed; onCreateOptionsMenu shows it, and
	 * it is saved across recreation.
	 */
	private boolean refreshPending;
	/**
	 * Whether the track info dialog is showing; saved with the instance state so the reopened
	 * dialog can be refilled from the track fields below.
	 */
	boolean showingTrackInfo;
    
	/**
	 * List view state from onRestoreInstanceState or onSaveInstanceState, applied once and dropped
	 * in the next onResume.
	 */
	private Parcelable listState;
	
	/*
	 * State of the track info dialog
	 */
	AudioItem pendingTrackItem;
	/**
	 * Content of dialog 2, inflated in onCreateDialog and refilled in onPrepareDialog each time
	 * the dialog is shown.
	 */
	private View trackInfoView;
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * Scroll offset of the info dialog's scroll view; written to the bundle only while the dialog
	 * is showing.
	 */
	int trackInfoScrollY;
	/**
	 * Running track info lookup, cancelled in onDestroy; cleared when an asset file cannot be
	 * opened.
	 */
	TrackLoadTask infoTask;
		    
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTaskAlt cacheTask;
	CacheStore cacheStore;
    private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle; the receiver compares it with the no-track string, and
	 * onCreate puts it back on the new view after recreation.
	 */
	String statusText;
    
    /*
     * Member references to AudioService and the broadcast receivers
     */
    Playlist playlist;
    /**
     * Bound playback service; null until connected and again after onDestroy, so most controls
     * check it before sending commands.
     */
    AudioService audioService;
    private Audio63207$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio63207$AudioServiceReceiver audioServiceReceiver;
    private Audio63207$SetRingtoneReceiver ringtoneReceiver;
    AudioCacheService audioCacheService;
    
    /*
     * Playback controls: elapsed and total time, seek bar, play and
     * pause buttons, plus the blinking of the elapsed time while paused
     */
	TextView timeCurrentView;
    SeekBar seekBar;
    private TextView timeTotalView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Created on the main thread, so runnables posted through it from the info lookup touch the
     * views on that thread.
     */
    private final Handler handler = new Handler();
    private ServiceConnection playerConnection = 
        new PlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = 
		new CacheServiceConnection8(this);
    /**
     * The ticker makes the elapsed time blink while paused; progressUpdater is posted from
     * updateSeekBar with a one-second delay while the service is playing.
     */
    Ticker ticker = new Ticker(new BlinkRunnable3(this));
    Runnable progressUpdater = new ProgressUpdater(this);
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The bundle fields read below are restored only after the superclass has restored its own
		// state.
		super.onCreate(savedInstanceState);
		
		/*
		 * Inflate the activity's UI layout
		 */
		setContentView(R.layout.audio_list);

		/*
		 * Inflate the music controls into their placeholder
		 */
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		// setInflatedId(NO_ID) keeps the inflated root's own id, so the controls inside keep the
		// ids the lookups below rely on; a failed inflation hides the stub.
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
				stub.setVisibility(View.GONE);
			else
			{
				TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTitle != null)
				{
					try
					{
						// A parse failure keeps the color from the layout.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException illegal)
					{
						
					}
				}
			}
		}
		
		/*
		 * Attach onClick event to each playback control button
		 */
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		// Buttons already found are reused; each listener is attached only if its view exists in
		// the inflated layout.
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);			
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		
		/*
		 * Attach onClick event to each playback mode indicator button
		 */
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
			shuffleBox.setOnClickListener(this);
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
			repeatBox.setOnClickListener(this);
		
		/*
		 * Set up the action bar
		 */
		if (themeStyle == -1)
			themeStyle = ActionBarHelper.findSectionId(this);
		// Without an action bar the home-as-up and theme setup is skipped; themeStyle is still
		// looked up for later calls.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}
		
		/*
		 * Attach the context menu to the list view of tracks
		 */
		ListView listView = getListView();
		// The context menu is built per long-pressed row in onCreateContextMenu.
		registerForContextMenu(listView);

		/*
		 * Set the background artwork from a resource image
		 */
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			// The artwork drawable is released again in onDestroy.
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio63207_background_image);
		}

		
		/*
		 * Restore the state data saved before a configuration change
		 */
		boolean hasPendingInfo;
		// An info request still in progress, or an open info dialog, both count as pending info,
		// which stops a saved playlist from being reused below.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			hasPendingInfo = pendingTrackItem != null ? true : showingTrackInfo;
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Puts the previous title back on the newly created view; setTrackTitle also writes it
			// back into statusText.
			if (statusText != null)
				setTrackTitle(statusText);
			refreshPending = savedInstanceState.getBoolean(
				"StartProgressWhenActionReady"
			);
			needRefresh = savedInstanceState.getBoolean(
				"NeedRefreshAction"
			);
			playlistExpandable = savedInstanceState.getBoolean(
				"PlaylistIsExpandable"
			);
		}
		else
		{
			hasPendingInfo = false;
		}
		
		/*
		 * Load or build the playlist only if the playlist manager is
		 * not already loading or expanding it
		 */
		selectionPending = false;
		// While the manager is already loading or expanding, its broadcast will deliver the
		// playlist to the playlist-manager receiver, so nothing is started again here.
		if (
			!Audio63207_PlaylistManager.isLoadingOrExpanding(this)
		)
		{
			// Expandable playlists come from the manager; any other playlist is built
			// synchronously below from the same resource arrays, with the stored shuffle and
			// repeat modes.
			playlistExpandable = Playlist.isExpandable(
				this,
				R.array.Audio63207_track_types,
				R.array.Audio63207_track_files
			);
			if (playlistExpandable)
			{
				/*
				 * Load the saved playlist; a saved copy up to a day old is
				 * accepted unless track info is being shown
				 */
				needRefresh = true;
				// 60 * 60 * 24 * 1000 = 86,400,000 ms, the same limit onRestart passes when the
				// manager reports a saved playlist; 0 is passed while track info is pending or
				// shown.
				loadPlaylist(
					!showingTrackInfo && !hasPendingInfo ? (60 * 60 * 24 * 1000) : 0
				);
			}
			else
			{
				/*
				 * Build the static playlist from the resource arrays
				 */
				playlist = new PlaylistExpander(this)
				.setId("Audio63207/playlist_391880_62321_63207")
				.setTracks(
					this,
					R.array.Audio63207_track_files,
					R.array.Audio63207_track_titles,
					R.array.Audio63207_track_descriptions,
					R.array.Audio63207_track_types
				)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
				// Sets up the adapter and restores the scroll position saved by savePosition.
				refreshList(listView);
			}
		}
		else
		{
			/*
			 * Wait for the PlaylistManager to complete
			 */
			if (savedInstanceState == null)
			{
				// Only on a fresh start; after recreation playlistExpandable and needRefresh were
				// already restored from the bundle.
				playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Audio63207_track_types,
					R.array.Audio63207_track_files
				);
				needRefresh = playlistExpandable;
			}
			// While expanding, the refresh action shows progress until the EXPANDED or
			// ERROR_EXPANDING broadcast hides it; without a menu yet, the request waits in
			// refreshPending.
			if (Audio63207_PlaylistManager.isExpanding(this))
			{
				showProgress();
			}
		}
        
        /*
         * The volume keys control the music stream in this activity
         */
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityLifecycleHelper.onCreate(this, 
            (LinearLayout)findViewById(R.id.contentLayout)
        );
		
		AppStartup.run(this);
		
		/*
		 * Remember the current display rotation
		 */		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			// Stored in the rotation field, which stays -1 when the window manager returns no
			// display.
			rotation = display.getRotation(); 
		}
	}
	
    /**
     * Saves the scroll position of the list view and the playlist state
     */
	private void savePosition()
	{
		// Saves the first visible row and its pixel offset from the list top, the pair refreshList
		// passes to setSelectionFromTop; a row 12 scrolled up by 30 px is stored as 12 and -30.
		int currentIndex = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		// An empty list has no child, so the offset is stored as 0.
		int top = itemView == null ? 0 : itemView.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", currentIndex);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					// The player state name and current index are written only when a playlist
					// exists; the previous values stay otherwise.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}				
				// commit writes synchronously, so the values are on disk before the call returns.
				editor.commit();
			}
		}
	}
	  
	@Override
	protected void onPause()
	{
		// The helper runs before the superclass pause, the reverse of the order used in onResume.
		ActivityLifecycleHelper.onPause(this);
		
		super.onPause();
		
		// Saved on every pause so refreshList, after a reload or an expansion, scrolls back to the
		// same row.
		savePosition();
		retainingInstance = false;

	}

    /**
     * Called when the activity is about to interact with the user 
     */
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Applied once and then dropped, so later resumes keep whatever scroll the user has made
		// since.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
	    
		ActivityLifecycleHelper.onResume(this);
	}
	
    /**
     * Called when the activity is about to become visible
     */
	@Override
	protected void onStart()
	{
		// onStart binds to the service and registers the three receivers; onStop reverses every
		// one of these steps.
		super.onStart(); 
		
		ActivityLifecycleHelper.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);
		
		/*
		 * Track playback setting
		 */
		playbackSource = PodcastPreferences.getPlayerType(this);
		
		/*
		 * Bind to the audio service unless already bound or binding
		 */
		if (!serviceBound && !bindRequested)
		{
			// Marked before binding so a repeated onStart while the connection is still pending
			// does not bind twice.
			bindRequested = true;
			Intent intent = new Intent(
				"fr.eldedex.corancomplet.audio.action.START", 
				null,
				this, 
				AudioService.class
			);
			// Player type 0 is sent as the PLAYER_TYPE extra, the same value the play button
			// sends.
			intent.putExtra(
				"fr.eldedex.corancomplet.extra.PLAYER_TYPE",
				0
			);
			// BIND_AUTO_CREATE creates the service if it is not already running.
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
				
		/*
		 * Create the receiver of events from AudioService
		 */
		if (this.audioServiceReceiver == null)
		{
			// Each receiver is registered only when absent; onStop unregisters and nulls all
			// three, so every onStart after an onStop registers fresh ones.
			IntentFilter audioServiceFilter = new IntentFilter(
				"fr.eldedex.corancomplet.broadcast.STATE_CHANGED"
			);
			audioServiceFilter.addAction("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("fr.eldedex.corancomplet.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("fr.eldedex.corancomplet.broadcast.ERROR");
			// All three filters add the default category alongside their actions.
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Audio63207$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null)
			{
              this.registerReceiver(this.audioServiceReceiver, audioServiceFilter);
			}
		}
		
		/*
		 * Create the receiver of events from SetRingtoneService
		 */
		if (this.ringtoneReceiver == null)
		{
			IntentFilter ringtoneFilter = new IntentFilter(
				"fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET"
			);
			ringtoneFilter.addAction("fr.eldedex.corancomplet.SetRingtoneService.ERROR");
	        ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        this.ringtoneReceiver = new Audio63207$SetRingtoneReceiver(this);
	        if (this.ringtoneReceiver != null)
	        {
				this.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
	        }
		}
		
		/*
		 * Create the receiver of events from the PlaylistManager
		 */
		if (this.playlistManagerReceiver == null)
		{
			IntentFilter managerFilter = new IntentFilter(
				"fr.eldedex.corancomplet.Audio63207.PlaylistManager.broadcast.PLAYLIST_LOADED"
			);
			managerFilter.addAction(
				"fr.eldedex.corancomplet.Audio63207.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
			);
			managerFilter.addAction(
				"fr.eldedex.corancomplet.Audio63207.PlaylistManager.broadcast.PLAYLIST_SAVED"
			);
			managerFilter.addAction(
				"fr.eldedex.corancomplet.Audio63207.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
			);
			managerFilter.addAction(
				"fr.eldedex.corancomplet.Audio63207.PlaylistManager.broadcast.ERROR"
			);
			managerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Audio63207$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null)
			{
				// This receiver also gets PLAYLIST_SAVED, which it matches in no branch and so
				// ignores.
				this.registerReceiver(this.playlistManagerReceiver, managerFilter);
			}
		}
		
		// Refreshes the controls from the service; while unbound, updateSeekBar only disables the
		// seek bar.
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		
    	super.onStop();
    	
    	/*
    	 * Save the playlist unless the PlaylistManager is already
    	 * saving or expanding it
    	 */
    	if (
    		this.playlistExpandable && 
    		!Audio63207_PlaylistManager.isSavingOrExpanding(this)
    	)
    	{
    		// Skipped while the manager is already saving or expanding, and for playlists built in
    		// place.
    		this.savePlaylist();
    	}
    		
    	// The cache task is cancelled on stop rather than on destroy.
    	if (cacheTask != null)
    	{
    		cacheTask.cancel(true);
    		cacheTask = null;
    	}
    	
    	/*
    	 * Unbind from AudioService
    	 */
    	if (serviceBound)
    	{
    		// bindRequested is cleared together with serviceBound, so the next onStart binds
    		// again.
    		unbindService(playerConnection);
    		serviceBound = false;
    		bindRequested = false;
    	}
    	
		// Each unregister pairs with a registration in onStart; nulling the field lets onStart
		// register a new one.
		if (this.audioServiceReceiver != null)
		{
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null)
		{
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		
		if (this.playlistManagerReceiver != null)
		{
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		   
		/*
		 * Disconnect from the user interface components
		 */
		trackTitleView = null;
		// These views are looked up again on next use by setTrackTitle and updateSeekBar, which
		// fetch fresh references.
		seekBar = null;
		
		// Broadcasts that would hide the progress indicator no longer arrive once the receivers
		// are gone, so it is cleared here.
		this.hideProgress();
		
		ActivityLifecycleHelper.onStop(this);		
		
    }
	
    @Override
    protected void onUserLeaveHint()
    {    	
    }  
    
    /**
     * Perform any final cleanup before an activity is destroyed.
     */
    @Override
    protected void onDestroy() {
    	
    	// The helper runs before the superclass teardown.
    	ActivityLifecycleHelper.onDestroy(this);
    	
    	super.onDestroy();
    	
		/*
		 * Stop the track info task
		 */ 
		if (this.infoTask != null)
		{
           	this.infoTask.cancel(true);
           	this.infoTask = null;
		}
		         
		// Releasing the service and pending item leaves nothing for late callbacks to act on
		// through these fields.
		this.pendingTrackItem = null;
		
		this.audioService = null;
		
		/*
		 * Release the background image drawable
		 */
		if (backgroundImage != null)
		{
			// Both image and background drawables are cleared so the view no longer refers to the
			// artwork.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;				
		}
	}
    
    /**
     * Restores the saved list view state
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list view.
		listState = savedInstanceState.getParcelable("listState");
    }
    
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
    	super.onSaveInstanceState(savedInstanceState);
    	// Kept in the field as well as in the bundle, so onResume also applies it when the
    	// activity is not recreated.
    	listState = getListView().onSaveInstanceState();
    	savedInstanceState.putParcelable(
    		"listState", 
    		listState
    	);
		// Saved only while an info lookup is pending; onCreate treats a restored item as pending
		// info.
		if (pendingTrackItem != null)
			savedInstanceState.putParcelable(
				"GettingTrackInfo",
				pendingTrackItem
			);
    	savedInstanceState.putBoolean(
    		"ShowingTrackInfo",
    		showingTrackInfo
    	);
    	// The scroll offset is read only while the info dialog is showing; otherwise no offset is
    	// written and onCreate falls back to 0.
    	if (showingTrackInfo && trackInfoView != null)
    	{
    		View scrollView = trackInfoView.findViewById(R.id.scrollview);
    		if (scrollView != null)
    		{
    			trackInfoScrollY = scrollView.getScrollY();
    			savedInstanceState.putInt(
    				"TrackInfoScrollY", 
    				trackInfoScrollY
    			);	
    		}
    	}
    	savedInstanceState.putString("TrackInfoTitle", trackTitle);
    	savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
    	savedInstanceState.putString("TrackInfoArtist", trackArtist);
    	savedInstanceState.putString("TrackInfoYear", trackYear);
    	savedInstanceState.putString("TrackInfoShoutcast", trackShoutcast);
    	savedInstanceState.putString("TrackInfoDescription", trackDescription);
    	// A progress request not yet shown is carried over so the recreated menu can show it.
    	savedInstanceState.putBoolean(
    		"StartProgressWhenActionReady",
    		refreshPending
    	);
    	savedInstanceState.putBoolean("NeedRefreshAction", needRefresh);
    	savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		// Restored in onCreate and pushed back to the title view.
		savedInstanceState.putString("StatusText", statusText);
    }
        
    @Override
    public Object onRetainNonConfigurationInstance()
    {
		// Marks that the activity is being kept across a configuration change; onPause clears the
		// flag.
		retainingInstance = true;
    	return(super.onRetainNonConfigurationInstance());
    }
    
    @Override
    protected void onActivityResult(int requestCode, 
        int resultCode, Intent data)
    {	    	
    	super.onActivityResult(requestCode, resultCode, data);
    }  
    
    @Override
    public void onBackPressed() {
			
        ActivityLifecycleHelper.onBackPressed(this);
        
        super.onBackPressed();  
    }
    
    @Override
    protected void onRestart()
    {
    	super.onRestart();
    	// Only expandable playlists reload here: an EXPANDED status starts a new expansion, a
    	// SAVED status reloads the file with a one-day limit of 86,400,000 ms, and any other
    	// status leaves the current playlist.
    	if (playlistExpandable)
    	{
    		ActivityLifecycleHelper.onRestart();
    		PlaylistStatus status = Audio63207_PlaylistManager.getStatus(this);
    		if (status == PlaylistStatus.EXPANDED)
    			expandPlaylist();
    		else if (status == PlaylistStatus.SAVED)
    			loadPlaylist(86400000L);
    	}
    }
    
    /**
     * Called when the user clicks on one of the activity's button UI views
     */
    @Override
    public void onClick(View view)
    {
    	if (view != null)
    	{
    		int selection = view.getId();
    		// Play first hands the activity's playlist to the service, so playback always follows
    		// this list and its current index.
    		if (selection == R.id.play)
    		{
    			if (audioService != null)
    			{
    				audioService.setPlaylist(playlist);
        			audioService.syncPlaylist();
    				Intent intent = new Intent(
            			audioService.getPlayAction(), 
            			null, 
            			this, 
            			audioService.getClass()
            		);
            		// Index 0 is sent when no playlist exists.
            		intent.putExtra(
            			"fr.eldedex.corancomplet.extra.TRACK_INDEX",
            			(playlist != null ? playlist.getCurrentIndex() : 0)
            		);
            		intent.putExtra(
            			"fr.eldedex.corancomplet.extra.PLAYER_TYPE",
            			0
            		);
            		startService(intent);
    			}
    		}
    		else if (selection == R.id.pause)
    		{
    			if (audioService != null)
    			{
    				Intent intent = new Intent(
    					audioService.getPauseAction(), 
    					null, 
    					this, 
    					audioService.getClass()
    				);
    				startService(intent);
    			}
    		}
    		else if (selection == R.id.stop)
    		{
    			// Stop acts only while a service is bound; the intent carries no track index.
    			if (audioService != null)
    			{
    				Intent intent = new Intent(
    					audioService.getStopAction(), 
    					null, 
    					this, 
    					audioService.getClass()
    				);
    				startService(intent);
    			}
    		}
    		else if (selection == R.id.prev)
    		{
                // While the service plays this playlist, previous goes through it; otherwise only
                // the playlist cursor moves and the list is redrawn so the new current row shows.
                if (this.isPlayingPlaylist())
                {
                	Intent intent = new Intent(
                		audioService.getPreviousAction(),
                		null,
                		this,
                		audioService.getClass()
                	);
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.moveToPrevious();
                	BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                	if (adapter != null)
                		adapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(
                        this, 
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG
                    ).show();
                }
    		}
    		else if (selection == R.id.next)
    		{
                // Same split as previous; the MANUAL reason marks the move as coming from the
                // user.
                if (this.isPlayingPlaylist())
                {
                	Intent intent = new Intent(
                		audioService.getNextAction(),
                		null,
                		this,
                		audioService.getClass()
                	);
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.moveToNext(AdvanceReason.MANUAL);
	                BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
	                if (adapter != null)
	                	adapter.notifyDataSetChanged();                    
                }
                else
                {
                    Toast.makeText(
                        this, 
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG
                    ).show();
                }
    		}
    		else if (selection == R.id.indicator_shuffle_box)
    		{
                // Any mode other than SEQUENTIAL, including unknown ones, turns shuffle off on the
                // next click.
                switch (this.getShuffleMode())
                {
                    case SEQUENTIAL:
                        setShuffleMode(
                            PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on)
                        );
                        break;
                        
                    case SHUFFLE:
                    default:
                        setShuffleMode(
                            PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off)
                        );
                        break;
                } 
    		}
    		else if (selection == R.id.indicator_repeat_box)
    		{
                // Each click advances the cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a
                // toast naming the new mode.
                RepeatMode mode = this.getRepeatMode();
                switch (mode)
                {
                    case ALL_TRACKS:
                        setRepeatMode(
                            RepeatMode.OFF,
                            getString(R.string.repeat_is_off)
                        );
                        break;
                        
                    case ONE_TRACK:
                        setRepeatMode(
                            RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs)
                        );
                        break;
                        
                    case OFF:
                        setRepeatMode(
                            RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song)
                        );
                        break;
                        
                    default:
                        break;
                }
    		}
    	}
    }
    
    /**
     * Call this method to create dialogs used by this activity
     */
    @Override
    protected Dialog onCreateDialog(int id) {

    	Dialog dialog = null;
    	
    	// Dialog ids: 0 is the about dialog, 3 the progress dialog while info is fetched, 2 the
    	// track info dialog; any other id goes to the superclass.
    	if (id == 0)
    	{
    		dialog = AboutDialog.createAboutDialog(this);
    	}
    	else if (id == 3)
    	{
    		/*
    		 * Progress dialog shown while track info is retrieved
    		 */
    		ProgressDialog progress = new ProgressDialog(this);
    		dialog = progress;
    		progress.setMessage(
    			this.getString(R.string.getting_track_info)
    		);
    		// Indeterminate because the lookup reports no progress.
    		progress.setIndeterminate(true);
            // Cancelling the progress dialog runs CancelTaskListener3 with this activity.
            progress.setOnCancelListener(
                new CancelTaskListener3(this)
            );	        	
    	}
    	else if (id == 2)
    	{
    		/*
    		 * Load the layout for track info dialog from the resource file
    		 */
    		trackInfoView = LayoutInflater.from(this).inflate(
    			R.layout.audio_track_info, 
    			null
    		);
    		// The dialog keeps this view; onPrepareDialog fills its fields each time the dialog is
    		// shown.
    		AlertDialog.Builder infoDialog = new AlertDialog.Builder(this)
    			.setTitle(R.string.track_info_dialog_title)
    			.setView(trackInfoView)
    			.setPositiveButton(
    				android.R.string.ok, 
    				new DismissOnClickListener(this)
    			);
    		// Cancelling runs DismissOnCancelListener with this activity, as the OK button runs
    		// DismissOnClickListener.
    		infoDialog.setOnCancelListener(
	    		new DismissOnCancelListener(this)
    		);
    		dialog = infoDialog.create();
    	}
    	else
    	{
    		dialog = super.onCreateDialog(id);
    	}
    	return(dialog);    	
    }
    
    /**
     * Called every time the context menu for a track is about to be shown
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
    	ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, view, menuInfo);
    	AdapterView.AdapterContextMenuInfo adapterMenuInfo = 
    		(AdapterView.AdapterContextMenuInfo)menuInfo;
    	// Group ids encode the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share) and
    	// item ids carry the row position, which onContextItemSelected adds to listOffset again.
    	int selected = adapterMenuInfo.position + listOffset;
    	if (playlist != null && playlist.isValidIndex(selected))
    	{
    		AudioItem item = playlist.getItem(selected);
    		// A null item still gets the sound and share entries, under a generic header and
    		// without the info entry.
    		if (item != null)
    		{
    			menu.setHeaderTitle(item.getTitle());
        		menu.add(
        			6,
        			adapterMenuInfo.position,
        			0,
        			R.string.audio_context_menu_track_info
        		);
        	}
        	else
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	// The ringtone entry is offered only on devices with telephony, matching the check in
	    	// setAsRingtone.
	    	if (ringtoneEnabled && this.isPhone())
	    		menu.add(
	    			1,
	    			adapterMenuInfo.position,
	    			0,
	    			R.string.audio_context_menu_ringtone
	    		);
	    	if (notificationEnabled)
	    		menu.add(
	    			2,
	    			adapterMenuInfo.position,
	    			0,
	    			R.string.audio_context_menu_notification_sound
	    		);
	    	if (alarmEnabled)
	    		menu.add(
	    			3,
	    			adapterMenuInfo.position,
	    			0,
	    			R.string.audio_context_menu_alarm_sound
	    		);
	    	if (shareEnabled)
	    		menu.add(
	    			4,
	    			adapterMenuInfo.position,
	    			0,
	    			R.string.audio_context_menu_share
	    		);
    	}
    }  
    
    /**
     * Called when the user has selected an item in the context menu
     */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
    	// The item id is the row position stored by onCreateContextMenu; -1 goes straight to the
    	// superclass.
    	int selected = item.getItemId();
    	if (selected != -1)
    	{
    		boolean is_playing = false;
    		boolean need_refresh = false;
    		
    		/*
    		 * Index of the selected track in the playlist
    		 */
    		int offset_selected = listOffset + selected;
        	// Every handled group returns true after the switch; unknown groups go to the
        	// superclass.
        	switch (item.getGroupId())
        	{
	    		case 1:	// Ringtone
	    			// Each sound type re-checks its enable flag before handing the index to
	    			// setAsRingtone, which validates it.
	    			if (ringtoneEnabled)
						this.setAsRingtone(
		    				offset_selected, 
		    				RingtoneManager.TYPE_RINGTONE
		        		);	            		
	    			break;
	    			
	    		case 2:	// Notification Sound
	    			if (notificationEnabled)
						this.setAsRingtone(
		    				offset_selected,
		    				RingtoneManager.TYPE_NOTIFICATION
		        		);	            		
	    			break;
	    			
	    		case 3:	// Alarm Sound
	    			if (alarmEnabled)
						this.setAsRingtone(
		    				offset_selected,
		    				RingtoneManager.TYPE_ALARM
		        		);	            		
	    			break;
	    			
	    		case 4:	// Share
	    			if (shareEnabled)
	    			{
		    			Intent shareIntent = null;
                        if (playlist != null)
                        {	
                        	AudioItem audioItem = playlist.getItem(offset_selected);
                        	if (audioItem != null)
                        	{
                                // The share text is the track label; an empty label is replaced by
                                // the listening_to text with the section title.
                                String send_text = this.buildTrackLabel(audioItem);
                                if (send_text.length() == 0)
                                {
                                	send_text = getString(
                                		R.string.listening_to, 
                                		ActionBarHelper.getSectionTitle(
                                			this, 
                                			themeStyle
                                		)
                                	);
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(
                                	Intent.EXTRA_TEXT,
                                	send_text
                                );
                        	}
                        	else
                        	{
                                Toast.makeText(
                                    this, 
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG
                                ).show();                        		
                        	}
                        }
                        else
                        {
                            Toast.makeText(
                                this, 
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG
                            ).show();
                        }
                        
                        if (shareIntent != null)
                        {
                            // No activity starts when the playlist or the item was missing; a
                            // toast was shown instead.
                            startActivity(shareIntent);
                        }
	    			}
	    			break; 
	    			
	    		// Remembers the item and shows dialog 3, whose onPrepareDialog starts the info
	    		// lookup for it.
	    		case 6:	// Track info
	    			if (playlist != null)
                    {
	               		AudioItem audioItem = playlist.getItem(offset_selected);
	               		if (audioItem != null)
	               		{
	               			this.pendingTrackItem = audioItem;
	               			showDialog(3);
                        }
                	}
                    break;
                    
    	    	case 11: // Download and Play
    	    		if (playlist != null)
                    {
	               		AudioItem audioItem = playlist.getItem(offset_selected);
	               		if (audioItem != null)
	               		{
							// Only cacheable, non-live items are downloaded; break leaves the
							// switch and the method still returns true.
							if (!audioItem.isCacheable())
							{
								break;
							}	        	    		
    						if (audioItem.getType().isLiveStream())
							{
								break;
							}
    						// A bound cache service is called directly; otherwise a DOWNLOAD
    						// intent starts the service with the item URI. Download and Play
    						// passes true as the last argument and AUTOPLAY extra, Download Only
    						// passes false.
    						if (audioCacheService != null)
    						{
    	    					audioCacheService.download(
        		    				audioItem.getUri(),
        		    				false,
        		    				true
        		    			);
    						}
    						else
    						{
                   		    	Intent intent = new Intent(
                			    	"fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD",
                			    	null,
                			    	getApplicationContext(),
                			    	AudioCacheService.class
                			    );
                	        	intent.putExtra(
        		    				"fr.eldedex.corancomplet.extra.FROM_URI",
        		    				audioItem.getUri()
        		    			);
                	        	intent.putExtra(
        		    				"fr.eldedex.corancomplet.extra.AUTOPLAY",
        		    				true
        		    			);
                	        	startService(intent);
    						}
                    	}
               	    }
    	    		break;
    	    			
    	    	case 12: // Download Only
    	    		if (playlist != null)
                    {
	               		AudioItem audioItem = playlist.getItem(offset_selected);
	               		if (audioItem != null)
	               		{
							if (!audioItem.isCacheable())
							{
								break;
							}	        	    		
    						if (audioItem.getType().isLiveStream())
							{
								break;
							}
    						if (audioCacheService != null)
    						{
    	    					audioCacheService.download(
        		    				audioItem.getUri(),
        		    				false,
        		    				false
        		    			);
    						}
    						else
    						{
                   		    	Intent intent = new Intent(
                			    	"fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD",
                			    	null,
                			    	getApplicationContext(),
                			    	AudioCacheService.class
                			    );
                	        	intent.putExtra(
        		    				"fr.eldedex.corancomplet.extra.FROM_URI",
        		    				audioItem.getUri()
        		    			);
                	        	intent.putExtra(
        		    				"fr.eldedex.corancomplet.extra.AUTOPLAY",
        		    				false
        		    			);
                	        	startService(intent);
    						}
                    	}
               	    }
    	    		break;	    	    			
    	    			
    	    	case 13: // Cancel Download
    	    		// Cancelling needs the bound cache service; without it nothing happens.
    	    		if (playlist != null && audioCacheService != null)
                    {
	               		AudioItem audioItem = playlist.getItem(offset_selected);
	               		if (audioItem != null)
	               		{
	               			audioCacheService.cancelDownload(
	               				audioItem.getUri()
	               			);
	               		}
	               	}
    	    		break;
    	    			
    	    	case 19: // Delete Download
    	    		if (playlist != null)
                    {
	               		AudioItem audioItem = playlist.getItem(offset_selected);
	               		if (audioItem != null)
	               		{
                			// Deletion also works while unbound, by starting the cache service
                			// with the DELETE action and the item URI.
                			if (audioCacheService != null)
                			{
        	            		audioCacheService.deleteCachedFile(
        	            			audioItem.getUri()
        	            		);
                			}
                			else
                			{
                       		    	Intent intent = new Intent(
                    			    	"fr.eldedex.corancomplet.AudioCache.action.DELETE",
                    			    	null,
                    			    	getApplicationContext(),
                    			    	AudioCacheService.class
                    			    );
                    	        	intent.putExtra(
            		    				"fr.eldedex.corancomplet.extra.FROM_URI",
            		    				audioItem.getUri()
            		    			);
                    	        	startService(intent);
                			}
	               		}
                    }
           	    	break;
    	    			
        		case 14: // Play track
        			// Groups 14 and 15 both play the track at the selected index.
        			this.playTrack(offset_selected);
        			break;
        			
        		case 15: // Play track
        			this.playTrack(offset_selected);
        			break;
        			
        		case 16: // Pause the track if it is the one playing
                	// Pause acts only when the row is the current track of the playlist the
                	// service holds; the service is synced and auto resume turned off before the
                	// pause intent.
                	if (audioService != null && playlist != null)
                	{
                		is_playing = 
                			(playlist.isSamePlaylist(audioService.getPlaylist()) &&
                			 playlist.isCurrentIndex(offset_selected));
                		
                		if (is_playing)
                		{
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
			            	Intent intent = new Intent(
			            		audioService.getPauseAction(),
			            		null,
			            		this,
			            		audioService.getClass()
			            	);
			                startService(intent);
                		}
                	}
    	    		break;	    	    	
    	    			
        		// Same rule as pause, with the stop action.
        		case 17: // Stop the track if it is the one playing
                	if (audioService != null && playlist != null)
                	{
                		is_playing = 
                			(playlist.isSamePlaylist(audioService.getPlaylist()) &&
                			 playlist.isCurrentIndex(offset_selected));
                		
                		if (is_playing)
                		{
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
			            	Intent intent = new Intent(
			            		audioService.getStopAction(),
			            		null,
			            		this,
			            		audioService.getClass()
			            	);
			                startService(intent);
                		}
                	}
    	    		break;
    	    			
    	    	// For the playing track the service seeks to 0 and the cached progress is zeroed;
    	    	// for any other track only the cached progress is zeroed, which needs the bound
    	    	// cache service. The list is redrawn whenever something was reset.
    	    	case 18: // Reset Position
    	    		if (audioService != null && playlist != null)
                	{
                		is_playing = 
                			(playlist.isSamePlaylist(audioService.getPlaylist()) &&
                			 playlist.isCurrentIndex(offset_selected));
                		if (is_playing)
                		{
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (audioCacheService != null)
                			{
								audioCacheService.setProgress(
									playlist.getUriAt(offset_selected), 0
								);
                			}
							need_refresh = true;	    			
                		}
                		else
                		{
                			if (audioCacheService != null)
                			{
								audioCacheService.setProgress(
									playlist.getUriAt(offset_selected), 0
								);
								need_refresh = true;
                			}
                		}
                		if (need_refresh)
                		{
                			BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                        	if (adapter != null)
                        		adapter.notifyDataSetChanged();	                			
                		}
                	}
    	    		break;

        		default:
        			return(super.onContextItemSelected(item));
    		}
        	return(true);
    	}
    	else
    	{
    		return(super.onContextItemSelected(item));
    	}

	}
	
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
    	int index = listOffset + position;
    	// Negative indexes are ignored; the superclass handler still runs for every click.
    	if (index >= 0)
    		playTrack(index);
    	super.onListItemClick(listView, view, position, id);
    }
	
    /**
     * Called when the user has selected an item in the options menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		int selected = item.getItemId();
		
		// handled stays false for the shuffle items, and for the repeat items when no playlist
		// exists, so those also reach ActionBarHelper and the superclass.
		if (selected == R.id.stop)
		{
			handled = true;
			if (audioService != null)
			{
				Intent intent = new Intent(
					audioService.getStopAction(), 
					null, 
					this, 
					audioService.getClass()
				);
				startService(intent);
			}
		}
		else if (selected == R.id.refresh)
		{
			/*
			 * Save the current position, then re-expand the playlist
			 */
			savePosition();
        	// The position is saved first so refreshList can restore it when the EXPANDED
        	// broadcast delivers the new playlist.
        	expandPlaylist();
			handled = true;        	
		}
		else if (selected == R.id.share)
		{
			// The share intent is built from the current track at the moment of the click.
			startActivity(this.buildShareIntent());
			handled = true;
		}
		else if (selected == R.id.shuffle_mode_on)
		{
            setShuffleMode(
                PlaylistMode.SHUFFLE,
                null
            );
		}
		else if (selected == R.id.shuffle_mode_off)
		{
            setShuffleMode(
                PlaylistMode.SEQUENTIAL,
                null
            );			
		}
		else if (selected == R.id.repeat_mode_off)
		{
            if (playlist != null)
            {
                setRepeatMode(
                    RepeatMode.OFF,
    				null
    			);
        		handled = true;
            } 			
		}
		else if (selected == R.id.repeat_mode_single)
		{
            if (playlist != null)
            {
    			setRepeatMode(
        			RepeatMode.ONE_TRACK,
    				null
    			);
        		handled = true;
            }			
		}
		else if (selected == R.id.repeat_mode_all)
		{
            if (playlist != null)
            {
    			setRepeatMode(
        			RepeatMode.ALL_TRACKS,
    				null
    			);
        		handled = true;
            }			
		}
		else if (selected == R.id.goto_current_track)
		{
            // This item only ever shows a toast that there is no current track.
            Toast.makeText(
                this, 
                R.string.no_current_track,
                Toast.LENGTH_LONG
            ).show();            	
            handled = true;
		}
		
		return(
			(handled) ? true :
				(ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item))
		);		    	
	}
    
    /**
     * Build options menu for the activity
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {        
		MenuInflater menuInflater = this.getSupportMenuInflater();
		
 		menuInflater.inflate(
 			R.menu.audio_list_options_menu, 
 			menu
 		);
 		
 		// The share provider gets an intent built from the playback state at the time the menu is
 		// created.
 		if (shareMenuVisible)
 		{
	 		MenuItem shareItem = menu.findItem(
	 			R.id.share
	 		);
	 		if (shareItem != null)
	 		{
	            ShareActionProvider shareProvider = (ShareActionProvider)
	            	shareItem.getActionProvider();
	 			if (shareProvider != null)
	 			{
		            // The provider ranks share targets by the history it keeps in this file.
		            shareProvider.setShareHistoryFileName(
		                "share_history.xml"
		            );
	 				shareProvider.setShareIntent(
	 					this.buildShareIntent()
	 				);
	 			}
	 		}
 		}
 		else
 		{
 	 		menu.removeItem(R.id.share);
 		}
 		
 		/*
 		 * Append the default options menu
 		 */
		menuInflater.inflate(
			R.menu.default_options_menu,
			menu
		);
		// Refresh stays only for expandable playlists; a progress request made before the menu
		// existed is shown now and cleared by showProgress.
		if (needRefresh)
		{
			refreshMenuItem = menu.findItem(
				R.id.refresh
			);
			if (refreshPending)
			{
				showProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return(super.onCreateOptionsMenu(menu));
    }
    
    /**
     * Checks the current shuffle and repeat modes in their submenus
     */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item;
        SubMenu subMenu;

		item = menu.findItem(R.id.shuffle_mode);
        if (item != null)
        {
            subMenu = item.getSubMenu();
            if (subMenu != null)
            {
                // Checks the submenu item for the stored mode; any mode other than SEQUENTIAL
                // checks the shuffle-on item.
                MenuItem modeItem = subMenu.findItem(
                    this.getShuffleMode() == PlaylistMode.SEQUENTIAL ? 
                    	R.id.shuffle_mode_off : R.id.shuffle_mode_on
                );
                if (modeItem != null)
                	modeItem.setChecked(true);
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null)
        {
            subMenu = item.getSubMenu();
            if (subMenu != null)
            {
                RepeatMode repeatMode = this.getRepeatMode();
                int menuItemId;
                // A mode without its own item checks the repeat-off item.
                switch (repeatMode)
                {
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                        
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                        
                    case OFF:
                    default:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem modeItem = subMenu.findItem(menuItemId);
                if (modeItem != null)
                	modeItem.setChecked(true);
            }
        }
        return(super.onPrepareOptionsMenu(menu));
    }
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
    	super.onPrepareDialog(id, dialog);
    	
    	// Dialog 2 is refilled on every showing from the track fields; each optional field has a
    	// heading, a separator line and a value shown or hidden together, depending on whether its
    	// text is empty.
    	if (id == 2)
        {
    		/*
    		 * Fill the track info dialog
    		 */
        	if (showingTrackInfo && trackInfoView != null)
        	{
	    		TextView textView = 
	    			(TextView)trackInfoView.findViewById(R.id.title_text);
	    		if (textView != null)
	    		{
	    			// An empty title falls back to the no-title string instead of hiding the row.
	    			if (
	    				trackTitle != null &&
	    				trackTitle.length() > 0
	    			)
	    			{
	        			textView.setText(trackTitle);
	    			}
	    			else
	    			{
	        			textView.setText(
	        				this.getString(R.string.track_has_no_title)
	        			);	    				
	    			}
	    		}
	    		View heading = trackInfoView.findViewById(
	    			R.id.artist_heading
	    		);
	    		View line = trackInfoView.findViewById(
	    			R.id.artist_line
	    		);
	    		TextView valueText = (TextView)trackInfoView.findViewById(
	    			R.id.artist_text
	    		);
	    		// Artist, album, year, live stream text and description follow the same
	    		// show-or-hide pattern; missing views are skipped one by one.
	    		if (trackArtist != null && trackArtist.length() > 0)
	    		{
	    			if (heading != null)
			    		heading.setVisibility(View.VISIBLE);
	    			if (line != null)
			    		line.setVisibility(View.VISIBLE);
	    			if (valueText != null)
	    			{
			    		valueText.setText(trackArtist);
			    		valueText.setVisibility(View.VISIBLE);	    			
	    			}
	    		}
	    		else
	    		{
		    		if (heading != null)
			    		heading.setVisibility(View.GONE);
		    		if (line != null)
			    		line.setVisibility(View.GONE);
		    		if (valueText != null)
			    		valueText.setVisibility(View.GONE);
	    		}
	    		heading = trackInfoView.findViewById(
	    			R.id.album_heading
	    		);
	    		line = trackInfoView.findViewById(
	    			R.id.album_line
	    		);
	    		valueText = (TextView)trackInfoView.findViewById(
	    			R.id.album_text
	    		);
	    		if (trackAlbum != null && trackAlbum.length() > 0)
	    		{
	    			if (heading != null)
	    				heading.setVisibility(View.VISIBLE);
	    			if (line != null)
	    				line.setVisibility(View.VISIBLE);
	    			if (valueText != null)
	    			{
			    		valueText.setText(trackAlbum);
			    		valueText.setVisibility(View.VISIBLE);	    			
	    			}
	    		}
	    		else
	    		{
		    		if (heading != null)
	    				heading.setVisibility(View.GONE);
		    		if (line != null)
	    				line.setVisibility(View.GONE);
	    			if (valueText != null)
			    		valueText.setVisibility(View.GONE);	    			
	    		}
	    		heading = trackInfoView.findViewById(
	    			R.id.year_heading
	    		);
	    		line = trackInfoView.findViewById(
	    			R.id.year_line
	    		);
	    		valueText = (TextView)trackInfoView.findViewById(
	    			R.id.year_text
	    		);
	    		if (trackYear != null && trackYear.length() > 0)
	    		{
	    			if (heading != null)
	    				heading.setVisibility(View.VISIBLE);
	    			if (line != null)
	    				line.setVisibility(View.VISIBLE);
	    			if (valueText != null)
	    			{
			    		valueText.setText(trackYear);
			    		valueText.setVisibility(View.VISIBLE);	    			
	    			}
	    		}
	    		else
	    		{
		    		if (heading != null)
	    				heading.setVisibility(View.GONE);
		    		if (line != null)
	    				line.setVisibility(View.GONE);
	    			if (valueText != null)
			    		valueText.setVisibility(View.GONE);	    			
	    		}
	    		heading = trackInfoView.findViewById(
	    			R.id.shoutcast_heading
	    		);
	    		line = trackInfoView.findViewById(
	    			R.id.shoutcast_line
	    		);
	    		valueText = (TextView)trackInfoView.findViewById(
	    			R.id.shoutcast_text
	    		);
	    		if (trackShoutcast != null && trackShoutcast.length() > 0)
	    		{
	    			if (heading != null)
	    				heading.setVisibility(View.VISIBLE);
	    			if (line != null)
	    				line.setVisibility(View.VISIBLE);
	    			if (valueText != null)
	    			{
			    		valueText.setText(trackShoutcast);
			    		valueText.setVisibility(View.VISIBLE);	    			
	    			}
	    		}
	    		else
	    		{
		    		if (heading != null)
	    				heading.setVisibility(View.GONE);
		    		if (line != null)
	    				line.setVisibility(View.GONE);
	    			if (valueText != null)
			    		valueText.setVisibility(View.GONE);	    			
	    		}
	    		heading = trackInfoView.findViewById(
	    			R.id.description_heading
	    		);
	    		line = trackInfoView.findViewById(
	    			R.id.description_line
	    		);
	    		valueText = (TextView)trackInfoView.findViewById(
	    			R.id.description_text
	    		);
	    		if (trackDescription != null && trackDescription.length() > 0)
	    		{
	    			if (heading != null)
	    				heading.setVisibility(View.VISIBLE);
	    			if (line != null)
	    				line.setVisibility(View.VISIBLE);
	    			if (valueText != null)
	    			{
			    		valueText.setText(trackDescription);
			    		valueText.setVisibility(View.VISIBLE);
			    		// Scrolling is posted to the scroll view's queue so it runs after the new
			    		// description text has been laid out.
			    		ScrollView scrollView = 
			    			(ScrollView)trackInfoView.findViewById(R.id.scrollview);
			    		if (scrollView != null)
			    			scrollView.post(
			    				new ScrollToPositionRunnable4(
			    					this, 
			    					scrollView
			    				)
			    			);
	    			}
	    		}
	    		else
	    		{
		    		if (heading != null)
	    				heading.setVisibility(View.GONE);
		    		if (line != null)
	    				line.setVisibility(View.GONE);
	    			if (valueText != null)
			    		valueText.setVisibility(View.GONE);	    			
	    		}
        	}
        }
    	else if (id == 3)
    	{
			/*
			 * Start retrieving the track information for the pending item
			 */
			if (pendingTrackItem != null)
			{
				// Live streams are read by StreamInfoTask from the URI; other items read metadata
				// from an asset or fetch remote info. Each task reports to a callback that keeps
				// the item.
				boolean is_shoutcast = pendingTrackItem.getType().isLiveStream();
				if (is_shoutcast)
				{
					final AudioItem item2 = pendingTrackItem;
					pendingTrackItem = item2;
	    			StreamInfoCallback4 callback = 
	    				new StreamInfoCallback4(this, item2);
	            	StreamInfoTask task = 
	            		new StreamInfoTask(callback);
	            	infoTask = task;
	            	task.execute(item2.getUri());	    	    				
				}
				else
				{	                    		
	                final AudioItem item2 = pendingTrackItem;
					pendingTrackItem = item2;
            		TrackInfoCallback2 callback2 = 
            			new TrackInfoCallback2(this, item2);
		            if (item2.isAsset())
		            {
		            	/*
		            	 * Extract the track info from the asset file
		            	 */
	        			MetadataExtractTask task2 = new MetadataExtractTask(
		            		callback2
		            	);
		            	infoTask = task2;
		            	try
		            	{
	                    	// The asset path is the item URI, prefixed by the playlist folder when
	                    	// one is set: folder audio and URI a.mp3 open audio/a.mp3.
	                    	String filename = item2.getUri();
	                    	if (playlist == null)
	                    	{
	                    		throw new IOException("No playlist loaded");
	                    	}
	                    	String folder = playlist.getFolder();
	                    	if (folder != null && !"".equals(folder))
	                    	{
	                    		filename = folder +
	                    			"/" +
	                    			filename;
	                    	}
	                    	// AssetManager.openFd throws IOException for a missing asset and also
	                    	// for one stored compressed in the package.
	                    	task2.execute(getAssets().openFd(filename));
		            	}
		            	catch (IOException ioe)
                    	{
                    		// On failure the task and the pending item are dropped, and a reset of
                    		// the display for the item is posted to the main thread.
                    		ioe.printStackTrace();
                    		infoTask = null;
                    		pendingTrackItem = null;
            				if (handler != null)
            				{
	            				handler.post(
	            					new ResetDisplayRunnable(
	            						this,
	            						item2
	            					)
	            				);
            				}	                    		
                    	}
	        		}
	        		else
	        		{
		            	/*
		            	 * Retrieve the track info from the remote source
		            	 */
	                	RemoteInfoTask task3 = new RemoteInfoTask(
	                		callback2
	                	);
	                	infoTask = task3;
	                	// Non-asset items are looked up through their URI.
	                	task3.execute(item2.getUri());
	        		}
				}
			}
			else
			{
	            // With no pending item there is nothing to look up, so an error is posted for
	            // display instead.
	            if (handler != null)
	            {
	            	handler.post(
	            		new ShowTrackInfoErrorRunnable2(this)
	            	);
	            }				
			}
		}
    }
	
	/**
	 * Builds the share intent for the current track
	 */
	private Intent buildShareIntent()
	{
		String trackInfo = "";
        // Prefers the service's current track: its now-playing text unless empty or the no-track
        // string, plus its URI when shareable. Without a service track, the label of the
        // playlist's current item is used.
        if (
        	this.audioService != null &&
        	this.audioService.hasTrack()
        )
        {
            String now_playing_text = 
            	this.audioService.getNowPlayingText();
            if (
            	now_playing_text != null &&
            	now_playing_text.length() > 0 &&
            	!now_playing_text.equals(getString(R.string.no_track))
            )
            {
            	trackInfo = this.getString(
            		R.string.listening_to, 
            		now_playing_text
            	);
            }
            
            AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.hasShareableUri())
            {
            	// A space separates text and URI only when both are present.
            	if (trackInfo.length() > 0)
            		trackInfo += " ";
                trackInfo += item.getUri();            	
            }
        }
        else if (playlist != null && 
        	playlist.getCurrentIndex() != -1)
        {        	
            trackInfo = buildTrackLabel(
            	playlist.getCurrentItem()
            );            	
        }
        
        /*
         * If no track information is available, use the application title
         */
        if (trackInfo.length() == 0)
        {
        	// When nothing produced text, the share falls back to the listening_to string with the
        	// section title.
        	trackInfo = getString(
        		R.string.listening_to,
        		ActionBarHelper.getSectionTitle(this, themeStyle)
        	);
        }
        
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(
        	Intent.EXTRA_TEXT,
        	trackInfo
        );
        return(shareIntent);
	}
	
    /**
     * Returns a string describing the given track
     */
    private String buildTrackLabel(AudioItem item)
    {
        // Title Song with artist A, no album and year 1999 becomes Song (A, 1999); the result is
        // then formatted into the listening_to string.
        String now_playing_text = "";
        if (item != null)
        {
	        now_playing_text = item.getTitle();
	        if (now_playing_text != null && 
	        	now_playing_text.length() > 0)
	        {       	        	
	            String artist = item.getArtist();
	            String album = item.getAlbum();
	            String year = item.getYear();
	            boolean has_artist = (artist != null && 
	            	artist.length() > 0);
	            boolean has_album = (album != null && 
	            	album.length() > 0);
	            boolean has_year = (year != null &&
	            	year.length() > 0);
	        	// Parentheses are added only when at least one detail is present, and commas only
	        	// between details that exist.
	        	if (has_artist || has_album || has_year)
	        	{
	        		now_playing_text += " (";
		            if (has_artist)
		            {
		            	now_playing_text += artist;
		                if (has_album)
		                	now_playing_text += ", " + album;
		                if (has_year)
		                	now_playing_text += ", " + year;
	            	}
		            else if (has_album)
		            {
		            	now_playing_text += album;
		                if (has_year)
		                	now_playing_text += ", " + year;	            		
		            }
		            else if (has_year)	            		
		            	now_playing_text += year;	            		
		            now_playing_text += ")";
	        	}
	
	            /*
	             * Remote tracks also get their URI appended
	             */
	            if (item.hasShareableUri())
	            {
	            	if (now_playing_text.length() > 0)
	            		now_playing_text += " ";
	            	now_playing_text += item.getUri();
	            }
	        }
	        else
	        {
	        	// Untitled items use their URI, or an empty string when there is none.
	        	String uri = item.getUri();
	        	if (
	        		uri != null && 
	        		uri.length() > 0
	        	)
	        	{
	    			now_playing_text = item.getUri();            		
	        	}
	        	else
	        	{
		            now_playing_text = "";	            		
	        	}
	        }
        }
        // Applied even to an empty label, so the result always goes through the listening_to
        // format.
        now_playing_text = getString(
        	R.string.listening_to, 
        	now_playing_text
        );   
        return(now_playing_text);
    }

    /**
     * Shows a progress indicator in place of the refresh action
     */
    private void showProgress()
    {
    	// Without a menu item yet, the request is kept in refreshPending and replayed by
    	// onCreateOptionsMenu.
    	if (refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(
    			R.layout.actionbar_indeterminate_progress
    		);
    		refreshPending = false;
    	}
    	else
    		refreshPending = true;
    }
    
    /**
     * Restore the action bar refresh button to its default condition
     */
    final void hideProgress()
    {
    	if (refreshMenuItem != null)
    		refreshMenuItem.setActionView(null);
    	// Also drops a request still waiting for the menu.
    	refreshPending = false;
    }
    
    /**
     * Asks the playlist manager to load the saved playlist
     *  
     * @param maxAgeMillis		The maximum age of the saved playlist
     */
    private void loadPlaylist(long maxAgeMillis)
    {
    	// The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the file name must match
    	// the one savePlaylist and expandPlaylist use.
    	Intent intent = new Intent(
    		"fr.eldedex.corancomplet.Audio63207.PlaylistManager.action.LOAD",
    		null,
    		this,
    		Audio63207_PlaylistManager.class
    	);
    	intent.putExtra(
    		"fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME",
    		"Audio63207_playlist.json"
    	);
    	intent.putExtra(
    		"fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS",
    		maxAgeMillis
    	);
    	startService(intent);    	
    }
    
    /**
     * Creates or updates the list adapter, restores the saved scroll
     * position and, if a selection is pending, starts playback of the
     * first track
     */
	void refreshList(ListView listView)
	{
		if (
			listView != null
		)
		{
			// The first call creates the adapter with the row layout; later calls only swap its
			// playlist, so the adapter set here must stay a PlaylistAdapter.
			if (getListAdapter() == null)
				setListAdapter(
					new PlaylistAdapter(
						this,
						playlist,
						R.layout.audio_list_row_audio63207
					)
				);
			else
			{
	        	PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
	        	if (adapter != null)
	        		adapter.setPlaylist(playlist);
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
	        if (settings != null)
	        {
				int index = settings.getInt("listIndex", 0);
	        	int top = settings.getInt("listTop", 0);
	        	// Uses the values written by savePosition; with nothing saved, row 0 at offset 0
	        	// is shown.
	        	getListView().setSelectionFromTop(index, top);
	        }
			// A pending selection starts track 0 when the service is stopped, or active on another
			// playlist; it is cleared once checked, so it runs at most once.
			if (selectionPending && playlist != null && audioService != null)
			{
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || 
					(audioService.isActive() && !samePlaylist))
				{
					playTrack(0);
				}
				selectionPending = false;
			}
		}
	}
	
	/**
	 * Updates the shuffle mode indicator icon
	 */
	private void updateShuffleIndicator(PlaylistMode mode)
	{
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null)
		{
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode)
			{
				case SHUFFLE:
					indicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_on)
					);
					break;
					
				case SEQUENTIAL:
					indicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)
					);
					break;
					
				default:
					indicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)
					);
					break;
			}
		}
	}
	
    /**
     * Sets the shuffle mode of the playlist and of the audio service's
     * playlist, and saves it so it can be retrieved later.
     *     
     * @param mode		The shuffle mode to set
     * @param message	The toast to display; no toast is displayed
     *                  if this value is null
     */
    private void setShuffleMode(PlaylistMode mode,
    	final String message)
    {
        // The activity's playlist is reshuffled every time shuffle is chosen, even when already
        // shuffling.
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE)
        		playlist.shuffle();
        }
    	Playlist audioServicePlaylist;
    	if (this.audioService != null)
	    	audioServicePlaylist = this.audioService.getPlaylist();
    	else
    		audioServicePlaylist = null;
    	if (audioServicePlaylist != null)
    	{
    		audioServicePlaylist.setPlaylistMode(mode);
		    // The service's copy is shuffled only when hasSameOrder reports a different order from
		    // the activity's playlist, or when the activity has no playlist.
		    if (mode == PlaylistMode.SHUFFLE &&
		    	(playlist != null ? !audioServicePlaylist.hasSameOrder(playlist) : true))
    			audioServicePlaylist.shuffle();
    	}
        
        updateShuffleIndicator(mode);

        /*
         * Save the shuffle preference for the activity
         */
        SharedPreferences settings = this.getSharedPreferences(
            "fr.eldedex.corancomplet.AudioActivity", 
            MODE_PRIVATE
        );
        
        // Stored in the shared file getShuffleMode reads, so the choice applies to playlists built
        // or loaded later.
        if (settings != null)
        {
        	SharedPreferences.Editor editor = settings.edit();
        	if (editor != null)
        	{
	        	editor.putString(
	        		"PLAYLIST_MODE",
	        		mode.name()
	        	);
	        	editor.commit();
        	}
        }
        
        if (message != null && message.length() > 0)
        {
        	showToast(message);
        }
    }
	
	/**
	 * Updates the repeat mode indicator icon
	 */
	private void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null)
		{
			switch (mode)
			{
				case ALL_TRACKS:
					indicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_all)
					);
					break;
					
				case ONE_TRACK:
					indicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_one)
					);
					break;
					
				case OFF:
					indicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off)
					);
					break;
				
				default:
					indicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off)
					);
					break;
			}
		}
	}
    
    /**
     * Sets the repeat mode and saves it so it can be retrieved later.
     *
     * @param mode	The repeat mode to set
     * @param message	The toast to display; no toast is displayed
     *                  if this value is null
     */
    private void setRepeatMode(RepeatMode mode,
    	final String message)
    {
    	// Unlike shuffle, the mode goes to the service itself, even when it holds no playlist.
    	if (this.audioService != null)
    	{
    		audioService.setRepeatMode(mode);
    	}
	    if (playlist != null)
	    {
	    	playlist.setRepeatMode(mode);
	    }
	    
        updateRepeatIndicator(mode);

        /*
         * Save the repeat preference
         */
        SharedPreferences settings = this.getSharedPreferences(
            "fr.eldedex.corancomplet.AudioActivity", 
            MODE_PRIVATE
        );
        
        if (settings != null)
        {
        	SharedPreferences.Editor editor = settings.edit();
        	if (editor != null)
        	{
	        	// Stored under REPEAT_MODE in the same shared file getRepeatMode reads.
	        	editor.putString(
	        		"REPEAT_MODE",
	        		mode.name()
	        	);
	        	editor.commit();
        	}
        }
        
        if (message != null && message.length() > 0)
        {
        	showToast(message);
        }
    }
    
    /**
     * Shows a message in a single reused toast
     */
    private void showToast(final String message)
    {
        if (message != null && message.length() > 0)
        {
	    	// One toast is created lazily and reused, its text replaced for each message instead
	    	// of making a new toast per message.
	    	if (toast == null)
	    	{
	    		toast = Toast.makeText(
	    			this, 
	    			"", 
	    			Toast.LENGTH_SHORT
	    		);
	    	}
	    	if (toast != null)
	    	{
	    		toast.setText(message);
	    		toast.show();
	    	}
        }
    }
    
    /**
     * Shows the pause button while this playlist is playing, the play
     * button otherwise
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
    	// Exactly one button is visible: pause only while playing and the service holds this
    	// playlist, play in every other case.
    	final boolean toggle = (isPlaying && this.isPlayingPlaylist());
    	
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (toggle)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (toggle)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
    }
    
    /**
     * Plays one of the tracks of the playlist through the audio service
     * 
     * @param track_index	The index of the track in the playlist
     */
    void playTrack(final int track_index)
    {
    	// The current index is set before the adapter lookup and the play intent.
    	if (playlist != null)
    		playlist.setCurrentIndex(track_index);
    	
    	// Reads the item through the list adapter, which must already be set; a null item or an
    	// unbound service makes the call do nothing more.
    	AudioItem audioItem = 
    		(AudioItem)this.getListAdapter().getItem(track_index);
    	if (audioItem != null && audioService != null)
    	{	   		
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			// Auto resume is turned off before an explicit play.
			audioService.setAutoResume(false);
			Intent intent = new Intent(
    			audioService.getPlayAction(), 
    			null, 
    			this, 
    			audioService.getClass()
    		);
    		intent.putExtra(
    			"fr.eldedex.corancomplet.extra.TRACK_INDEX",
    			track_index
    		);
    		this.startService(intent);
    		// Cleared so the next updateSeekBar looks the title view up again and sets the title
    		// from the service.
    		trackTitleView = null;
    		// When unbound, the same play intent is used to bind; when bound, the controls are
    		// refreshed right away.
    		if (!serviceBound)
    		{
    			bindRequested = true;
    			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
    		}
            else
    		{
            	updateSeekBar();
            }
    	}
    }
    
    /**
     * Sets the total time text view
     *
     * @param total_time    The formatted time
     */
    private void setTotalTime(final String total_time)
    {
    	if (timeTotalView == null)
    		timeTotalView = (TextView)
    			this.findViewById(R.id.time_total);
    	if (timeTotalView != null)
    		timeTotalView.setText(total_time);
    }
    
    /**
     * Returns the display name of a ringtone/sound type
     */
    private String getRingtoneTypeName(int type)
    {
    	String name;
    	
        switch(type)
    	{
    		case RingtoneManager.TYPE_ALARM:
    			name = this.getString(R.string.alarm_sound);
    			break;                 		        		
    		case RingtoneManager.TYPE_NOTIFICATION:
           		name = this.getString(R.string.notification_sound);
           		break;
           	case RingtoneManager.TYPE_RINGTONE:
           		name = this.getString(R.string.ringtone);
           		break;
           	default:
           		// Only the alarm, notification and ringtone types are named; any other type throws
           		// IllegalArgumentException.
           		throw new IllegalArgumentException(
           			"Invalid type: " + type
           		);
    	}   
        return(name);
    }
    
    /**
     * Asks the SetRingtoneService to use the given track as ringtone,
     * notification or alarm sound
     */
    private void setAsRingtone(int index, int type)
    {
    	// Requires mounted external storage; otherwise a toast names the requested sound type.
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    	{
    		if (playlist != null)
    		{
    			AudioItem item;
    			if (playlist.isValidIndex(index))
    				item = playlist.getItem(index);
    			else
    				item = null;
    			if (item != null)
    			{
    				// Live streams cannot be used, and ringtones are refused on devices without
    				// telephony; every other case hands item, folder and type to
    				// SetRingtoneService.
    				if (item.getType().isLiveStream())
    				{
    					Toast.makeText(
    						this,
    						getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
    						Toast.LENGTH_LONG
    					).show();
    				}
    				else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE)
    				{
    					Toast.makeText(
    						this,
    						R.string.unable_to_set_ringtone_on_wifi,
    						Toast.LENGTH_LONG
    					).show();
    				}
    				else
    				{
    					Intent intent = new Intent(this, SetRingtoneService.class);
    					intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_ITEM", item);
    					intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
    					intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_TYPE", type);
    					startService(intent);
    				}
    			}
    			else
    			{
    				Toast.makeText(
    					this,
    					R.string.error_could_not_get_selected_item,
    					Toast.LENGTH_LONG
    				).show();
    			}
    		}
    		else
    		{
    			Toast.makeText(
    				this,
    				R.string.error_no_playlist,
    				Toast.LENGTH_LONG
    			).show();
    		}
    	}
    	else
    	{
    		Toast.makeText(
    			this,
    			getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
    			Toast.LENGTH_LONG
    		).show();
    	}
    }
    
    /**
     * Sets the elapsed time text view
     * 
     * @param current_time    The formatted time
     */
	void setCurrentTime(final String current_time)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView)
				this.findViewById(R.id.time_current);
		if (timeCurrentView != null)
    		timeCurrentView.setText(current_time);
	}
	
	/**
     * Sets the displayed track title of the user interface
     * 
     * @param trackTitle 	The title of the track to display
     */
    final void setTrackTitle(String trackTitle)
    {
    	// statusText is updated even when the view is missing, so the title is saved and restored
    	// across recreation.
    	this.statusText = trackTitle;
    	if (trackTitleView == null)
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	if (trackTitleView != null)
			trackTitleView.setText(trackTitle);
    }
    
    /**
     * Asks the playlist manager to expand the playlist
     */
    final void expandPlaylist()
    {    	
        Intent intent = new Intent(
        	"fr.eldedex.corancomplet.Audio63207.PlaylistManager.action.EXPAND",
        	null,
        	getApplicationContext(),
        	Audio63207_PlaylistManager.class
        );
		// A playlist with the fixed id, no tracks and the stored modes is published as the
		// manager's current playlist before the EXPAND request, which carries the four resource
		// array ids, the file name and the save-after-expanding flag.
		Playlist playlist = new PlaylistExpander(this)
			.setId("Audio63207/playlist_391880_62321_63207")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(this.getShuffleMode())
			.setRepeatMode(this.getRepeatMode())
			.setOwner(this.getClass().getName())
			.build();
		// If building fails, a toast is shown and the list refreshes with the activity's current
		// playlist.
		if (playlist != null)
		{
			Audio63207_PlaylistManager.setCurrentPlaylist(playlist);
	        intent.putExtra(
	    		"fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio63207_track_files
	    	);
	        intent.putExtra(
	    		"fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio63207_track_titles
	    	);
	        intent.putExtra(
	    		"fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio63207_track_descriptions
	    	);
	        intent.putExtra(
	    		"fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio63207_track_types
	    	);
	        intent.putExtra(
	    		"fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME",
	    		"Audio63207_playlist.json"
	    	);        
	        intent.putExtra(
	    		"fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true
	    	);
        	startService(intent);
        	// Progress stays until the receiver hides it on PLAYLIST_EXPANDED or an
        	// ERROR_EXPANDING status.
        	showProgress();
		}
		else
		{
            Toast.makeText(
               this, 
               R.string.unable_to_expand_playlist,
               Toast.LENGTH_LONG
            ).show();
            refreshList(getListView());
		}
    }
	
    /**
     * Returns the saved repeat mode, or a default from the playlist,
     * the audio service or OFF
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode mode = null;
        SharedPreferences settings = this.getSharedPreferences(
            "fr.eldedex.corancomplet.AudioActivity", 
            MODE_PRIVATE
        );
        if (settings != null)
        {
        	// When preferences exist, the stored name decides, with OFF as default; valueOf throws
        	// for a name that is not a RepeatMode constant. The fallbacks below apply only when no
        	// preferences object is returned.
        	mode = RepeatMode.valueOf(
        		settings.getString(
		    		"REPEAT_MODE",
		    		RepeatMode.OFF.name()
		    	)
		    );
        }
        if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (this.audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}
		return(mode);
    }
    
    /**
     * Returns the saved shuffle mode, or a default from the playlist,
     * the audio service or SEQUENTIAL
     */
    final PlaylistMode getShuffleMode()
    {
        PlaylistMode mode = null;

        SharedPreferences settings = this.getSharedPreferences(
        	"fr.eldedex.corancomplet.AudioActivity", 
            MODE_PRIVATE
        );
        if (settings != null)
        {
			// Same rule as getRepeatMode, with SEQUENTIAL as the stored default and the fallback.
			mode = PlaylistMode.valueOf(
				settings.getString(
					"PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()
				)
			);     
        }
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (this.audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return(mode);
    }

	/**
	 * Asks the playlist manager to save the current playlist
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent(
			"fr.eldedex.corancomplet.Audio63207.PlaylistManager.action.SAVE",
			null,
			this,
			Audio63207_PlaylistManager.class
		);
        intent.putExtra(
    		"fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME",
    		"Audio63207_playlist.json"
    	);
        // The manager saves its current playlist, so that playlist is set right before the
        // request.
        Audio63207_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}
	
	/**
	 * Returns whether the audio service is playing this activity's playlist
	 */
	final boolean isPlayingPlaylist()
	{
		// False while unbound or without a playlist; otherwise isSamePlaylist decides against the
		// service's playlist.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Updates the seek bar and the time views from the audio service
	 */
	final void updateSeekBar()
	{
		// Looked up on every call, because onStop drops the reference.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					// The maximum is the track duration, so positions from the service and from
					// POSITION_CHANGED map straight to progress.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int position = audioService.getPosition();
					// A position of -1 is shown as 0:00; a duration of -1 likewise shows 0:00 as
					// total.
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
						setTotalTime(TimeFormatter.format(duration));
					else
						setTotalTime("0:00");
					// While playing, progressUpdater runs after one second on the seek bar's
					// queue.
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000L);
				}
				else
				{
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				// Disabled while the service is unbound or holds another playlist.
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Resets the seek bar and the elapsed time
	 */
	void resetSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}
	
	/**
	 * Stops blinking the elapsed time and shows it
	 */
	void showCurrentTime()
	{
		// Requires the elapsed view to have been looked up before; until then the ticker is left
		// running.
		if (ticker != null && timeCurrentView != null)
		{
			ticker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Starts blinking the elapsed time
	 */
	void blinkCurrentTime()
	{
		if (ticker != null)
			ticker.start();
	}
	
	/**
	 * Updates the shuffle and repeat indicators from the saved modes
	 */
	void updateModeIndicators()
	{
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * Returns whether the cached file of the given URI exists
	 */
	boolean isCached(String uri)
	{
		// Checks for the file at the cache service's path for the URI; false when unbound, or for
		// a null or empty URI.
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Hands a new playlist to the audio service, keeping the track the
	 * service is currently on and the player state
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		// When the service's playlist differs from the activity's, the new one is accepted only if
		// it is the same playlist. Its current index then moves to the track the service is on:
		// the service playlist's index while that item is still current, otherwise the current
		// item searched by item and then by URI.
		if (audioService != null && newPlaylist != null)
		{
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null)
			{
				Playlist.checkState();
				if (!audioServicePlaylist.isIdentical(playlist))
				{
					if (!audioServicePlaylist.isSamePlaylist(newPlaylist))
						return;
					// If the service playlist's current index points at an item other than the one
					// playing, the playing item is searched in newPlaylist; found at 4,
					// newPlaylist's index becomes 4.
					int track = audioServicePlaylist.getCurrentIndex();
					if (track == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(track), audioService.getCurrentItem()))
					{
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null)
						{
							track = newPlaylist.indexOf(audioItem);
							if (track == -1)
								track = newPlaylist.indexOfUri(audioItem.getUri());
						}
						else
							track = -1;
					}
					// An index of -1, or one outside newPlaylist, leaves its current index
					// unchanged.
					if (newPlaylist.isValidIndex(track))
						newPlaylist.setCurrentIndex(track);
				}
				// The player state is copied whenever the service has a playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// A service without a playlist receives the new one as it is.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Returns whether the device has telephony
	 */
    private boolean isPhone()
    {
    	TelephonyManager tm = (TelephonyManager)getSystemService(
    		Context.TELEPHONY_SERVICE
    	);
    	// A missing telephony manager counts as a phone; only PHONE_TYPE_NONE means no telephony.
    	boolean is_phone = (
    		tm == null ||
    		tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
    	);
    	return(is_phone);
    }
}
