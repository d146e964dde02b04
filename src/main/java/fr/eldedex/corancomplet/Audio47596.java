/*
 * Shows one fixed audio playlist in a list with play, pause, previous, next, shuffle and repeat
 * controls, driving playback through the bound AudioService. onStart binds the player service and
 * registers three broadcast receivers, and onStop saves, unbinds and unregisters them; the
 * receivers call back into package-visible members such as seekBar, ticker and
 * updatePlayPauseButtons. An expandable playlist is loaded from a saved JSON file or rebuilt by
 * the playlist manager service, with results arriving by broadcast, while a plain one is built at
 * once from resource arrays. Shuffle and repeat choices are kept in shared preferences and pushed
 * to both the local playlist and the service's copy.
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

public class Audio47596 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Ticker on the current-time view; the player receiver starts it on Paused and stops it on the
	 * other states.
	 */
	Ticker ticker = new Ticker(new AltControlBlinkTask(this));
	/**
	 * Playlist shown by the list; null until built in onCreate or delivered through the playlist
	 * manager receiver.
	 */
	Playlist playlist = null;
	/**
	 * Item whose info the get-info dialog is fetching; kept across recreation, and a restored
	 * value makes onCreate load without an age limit.
	 */
	AudioItem pendingTrack = null;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState and read back in
	 * onCreate.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	private AltCacheSyncTask cacheRefreshTask;
	TrackLoadTask trackLoadTask;
	CacheStore cacheStore;

	SeekBar seekBar;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView timeCurrentView;
	private TextView timeTotalView;

	private TextView trackTitleView;	
	/**
	 * Last text passed to setTrackTitle; the player receiver compares it with the no-track string
	 * and it is saved with instance state.
	 */
	String statusText;

	/**
	 * serviceBound guards unbinding in onStop; serviceBindRequested keeps onStart and playTrackAt
	 * from issuing a second bind, and onStop clears both.
	 */
	boolean serviceBound = false;
	boolean cacheBound;
	private boolean serviceBindRequested = false;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private Audio47596$AudioServiceReceiver audioServiceReceiver;
	private Audio47596$SetRingtoneReceiver setRingtoneReceiver;
	private Audio47596$PlaylistManagerReceiver playlistManagerReceiver;
	Runnable progressRunnable = new AltProgressUpdateTask(this);
	boolean timeHidden = false;
	/**
	 * progressPending remembers a progress request made before the refresh menu item existed;
	 * needRefreshAction decides whether that item is kept; playlistExpandable selects the
	 * load-or-expand path.
	 */
	private boolean progressPending, needRefreshAction, playlistExpandable;
	private MenuItem refreshMenuItem;
	private boolean ringtoneEnabled = true, notificationEnabled = true, alarmEnabled = true, 
			contextShareEnabled = true, optionsShareEnabled = true;

	private boolean retainingConfig;
	private Parcelable listState;
	/**
	 * Added to list positions to turn them into playlist indexes in clicks and context menus.
	 */
	private int listOffset;

	private static HomeUpChecker themeProvider = new HomeUpChecker();
	static boolean logEnabled = true;

	private Toast statusToast = null;
	private PlayerType playerType = PlayerType.STREAM;
	private int displayRotation = -1;

	private final Handler handler = new Handler();
	private ServiceConnection playerConnection = new AltPlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);

	/**
	 * Preferences file holding PLAYLIST_MODE and REPEAT_MODE; list position goes to the activity's
	 * own preferences instead.
	 */
	static final String Audio47596_PREFS_NAME = "fr.eldedex.corancomplet.AudioActivity";

	static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GET_INFO = 3;
	/**
	 * Section theme id, resolved in onCreate only while it is still -1.
	 */
	int themeStyle = -1;
	/**
	 * When true, the next updateListAdapter with both a playlist and a service starts track 0 if
	 * the player is stopped or active on another playlist, then resets itself.
	 */
	boolean pendingSync;

	/**
	 * Formats the text to be used for the 'currently playing' indicator and for sharing.
	 * 
	 * @param item Audio item.
	 * @return Text describing the item.
	 */
	private String formatNowPlaying(AudioItem item) {
		// Builds the title, then an optional parenthesised list of album, artist and year joined
		// by commas, then a shareable URI; for example title T with artist A and year Y gives "T
		// (A, Y)". With no title the URI alone is used, and a null item gives an empty string; the
		// result always goes through the listening_to format string.
		String result = "";

		if (item != null) {
			if (item.getTitle() != null && item.getTitle().length() > 0) {
				String album = item.getAlbum(), artist = item.getArtist(), year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0, hasArtist = artist != null && artist.length() > 0, hasYear = year != null && year.length() > 0;

				result = item.getTitle();
				if (hasAlbum || hasArtist || hasYear) {
					result += " (";
					if (hasAlbum) {
						result += album;
						if (hasArtist) {
							result += ", " + artist;
						}
						if (hasYear) {
							result += ", " + year;
						}
					} else if (hasArtist) {
						result += artist;
						if (hasYear) {
							result += ", " + year;
						}
					} else if (hasYear) {
						result += year;
					}
					result += ")";
				}
				// The URI is appended only for items that report a shareable one, separated by a
				// single space.
				if (item.hasShareableUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}
			} else {
				String file = item.getUri();
				if (file != null && file.length() > 0) {
					result = item.getUri();
				} else {
					result = "";
				}
			}
		}

		return getString(R.string.listening_to, result);
	}
	
	/**
	 * Set the specified item as the default Ringtone, Notification sound or Alarm sound.
	 * 
	 * @param id Track number.
	 * @param type Ringtone type,
	 */
	private void setAsRingtone(int id, int type) {
		// Checks run in order: external storage mounted, a playlist, a valid index, not a live
		// stream, and telephony when the type is a ringtone; the first failure shows a long toast
		// and no service is started.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(id) ? playlist.getItem(id) : null;
				
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The service gets the item, the playlist folder and the RingtoneManager
						// type; its outcome is broadcast to SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Starts the PlaylistManager service to retrieve a previously-saved playlist.
	 * 
	 * @param ageLimit Maximum age of the saved playlist in milliseconds.
	 */
	private void loadPlaylist(long ageLimit) {
		// The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in the playlist manager
		// receiver; callers pass 86400000 ms, one day, or 0 when restoring track info state.
		Intent intent = new Intent("fr.eldedex.corancomplet.Audio47596.PlaylistManager.action.LOAD", null, this, Audio47596_PlaylistManager.class);
		intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", "Audio47596_playlist.json");
		intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS", ageLimit);
		startService(intent);
	}

	/**
	 * Update the playlist list.
	 * 
	 * @param lv List view.
	 */
	void updateListAdapter(ListView lv) {
		if (lv != null) {
			// The adapter is created once and afterwards only given the current playlist, so the
			// list keeps its existing view.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio47596));
			} else {
				PlaylistAdapter ta = (PlaylistAdapter) getListAdapter();
				if (ta != null) {
					ta.setPlaylist(playlist);
				}
			}

			// Restores the first visible row and its pixel offset written by saveListPosition; the
			// defaults of 0 put the list at the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int idx = prefs.getInt("listIndex", 0), top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(idx, top);
			}
			
			// pendingSync is consumed only once a playlist and a service both exist; otherwise it
			// waits for a later call.
			if (pendingSync && playlist != null && audioService != null) {
				boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
				
				// Playback starts from track 0 when the player is stopped, or when it is active on
				// a different playlist.
				if (audioService.isStopped() || (audioService.isActive() && !isPlayingThis)) {
					playTrackAt(0);
				}
				
				pendingSync = false;
			}
		}
	}

	/**
	 * Update the shuffle status indicator.
	 * 
	 * @param mode Playlist shuffle mode.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
		ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode) {
			case SEQUENTIAL:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Update the playlist shuffle mode.
	 * 
	 * @param mode Playlist shuffle mode.
	 * @param status Status message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String status) {
		// The local playlist is reshuffled on every switch to SHUFFLE.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist p = audioService != null ? audioService.getPlaylist() : null;
		
		// The service's copy is left alone when it already has the same order as the local
		// playlist, so the two keep one order; otherwise, or with no local playlist, it is
		// shuffled on its own.
		if (p != null) {
			p.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				if ((playlist != null ? !p.hasSameOrder(playlist) : true)) {
					p.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(mode);

		// Stored by enum name so getPlaylistMode can read it back with valueOf; commit writes
		// synchronously.
		SharedPreferences prefs = getSharedPreferences(Audio47596_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}

		if (status != null && status.length() > 0) {
			showToast(status);
		}
	}
	
	/**
	 * Update the repeat status indicator.
	 * 
	 * @param mode Repeat mode.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (mode) {
			case OFF:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Update the repeat mode for the audio service and the current playlist.
	 * 
	 * @param mode Playlist repeat mode.
	 * @param status Status message.
	 */
	private void setRepeatMode(RepeatMode mode, String status) {
		// Unlike the shuffle setter, repeat mode goes to the service itself rather than to the
		// service's playlist.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences(Audio47596_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}

		if (status != null && status.length() > 0) {
			showToast(status);
		}
	}
	
	/**
	 * Display a short message.
	 * 
	 * @param message Message.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
		    // A single Toast is created on first use and reused, each call only replacing its text
		    // and showing it again.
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
	 * Update the visibility of the play and pause buttons.
	 * 
	 * @param playing If <code>true</code>, indicates that the current playlist is playing.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Pause is shown only when playing is true and this playlist is the service's; play is
		// shown in every other case.
		boolean activePlaylist = playing && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (activePlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (activePlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns <code>true</code> if the specified item is in the audio cache.
	 * 
	 * @param uri Item URI.
	 * @return <code>true</code> if the cached file exists.
	 */
	boolean isCached(String uri) {
		// Returns false without a bound cache service or with an empty URI, before touching the
		// file system.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Play the specified track in the current playlist.
	 * 
	 * @param index Track index.
	 */
	void playTrackAt(int index) {
		if (playlist != null) {
			// The index is set before the playlist is handed to the service, so the service syncs
			// with the chosen track.
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setAutoResume(false);

				// The play intent carries the index and goes through startService, so the service
				// keeps running after this screen unbinds.
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("fr.eldedex.corancomplet.extra.TRACK_INDEX", index);
				startService(intent);

				// Clearing the cached title view makes the next refreshSeekBar set the title from
				// the service again.
				trackTitleView = null;

				// When not yet bound, the same intent is used to bind; when bound, the seek bar is
				// refreshed at once.
				if (!serviceBound) {
					this.serviceBindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshSeekBar();
				}
			}
		}
	}
	
	/**
	 * Reconciles a new playlist with the one the service holds, then hands it to the service. If
	 * the service holds a playlist that is neither identical to the activity's nor the same as the
	 * new one, it returns without touching the service. Otherwise the current index comes from the
	 * service's playlist, or, when that index is -1 or names a different item than the service's
	 * current item, from looking that item up by indexOf and then by URI in the new playlist.
	 */
	static void applyPlaylist(Audio47596 activity, Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			Playlist p = activity.audioService.getPlaylist();
			if (p != null) {
				Playlist.checkState();

				if (!p.isIdentical(activity.playlist)) {
					if (!p.isSamePlaylist(playlist)) {
						return;
					}

					int ndx = p.getCurrentIndex();
					if (ndx == -1 || !AudioItem.isSame(p.getItem(ndx), activity.audioService.getCurrentItem())) {
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null) {
							ndx = playlist.indexOf(item);
							if (ndx == -1) {
								ndx = playlist.indexOfUri(item.getUri());
							}
						} else {
							ndx = -1;
						}
					}
					// An index that was not found (-1) fails isValidIndex, leaving the playlist's
					// current index unchanged.
					if (playlist.isValidIndex(ndx)) {
						playlist.setCurrentIndex(ndx);
					}
				}
				playlist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.syncPlaylist();
		}
	}

	/**
	 * Set the time display for the total duration of the stream.
	 * 
	 * @param time Time.
	 */
	private void setTotalTime(String time) {
		// Looked up on first use and cached; a missing view is skipped silently.
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}
	
	/**
	 * Set the time display for the current position in the stream.
	 * 
	 * @param time Time.
	 */
	void setCurrentTime(String time) {
		// Cached after the first lookup; the player receiver also reads timeCurrentView directly.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	final void setTrackTitle(String title) {
		// statusText is recorded even when no title view exists, so it is still saved and compared
		// by the receiver.
		this.statusText = title;
	
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Without the menu item yet, the request is kept in progressPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Always clears progressPending so an earlier request is not replayed after the work ends.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Publishes the built playlist as the manager's current playlist and asks the manager service
	 * to fill it from the four resource arrays and save it afterwards; PLAYLIST_EXPANDED or ERROR
	 * then reaches the playlist manager receiver. If the builder returns null, a toast is shown
	 * and the list is refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("fr.eldedex.corancomplet.Audio47596.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio47596_PlaylistManager.class);
		PlaylistExpander pe = new PlaylistExpander(this);
		Playlist p = pe
				.setId("Audio47596/playlist_391880_62321_47596")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();

		if (p != null) {
			Audio47596_PlaylistManager.setCurrentPlaylist(p);

			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID", R.array.Audio47596_track_files);
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio47596_track_titles);
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio47596_track_descriptions);
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio47596_track_types);
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", "Audio47596_playlist.json");
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			
			// Started after the request; the receiver's hideProgressAction ends it.
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * Returns the stored repeat mode.
	 * 
	 * @return Repeat mode.
	 */
	final RepeatMode getRepeatMode() {
		// Preferences take priority and the stored name defaults to OFF when absent; a stored name
		// that is not a constant makes valueOf throw. The playlist, then service, then OFF chain
		// applies only while mode is still null.
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(Audio47596_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			mode = playlist != null ? playlist.getRepeatMode() : audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF;
		}

		return mode;
	}
	
	/**
	 * Returns the stored playlist mode.
	 * 
	 * @return Playlist mode.
	 */
	final PlaylistMode getPlaylistMode() {
		// Same lookup as getRepeatMode, with SEQUENTIAL as the default name.
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences(Audio47596_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			mode = playlist != null ? playlist.getPlaylistMode() : audioService != null ? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
		}

		return mode;
	}

	/**
	 * Stores the first visible row and its top pixel offset for updateListAdapter, plus the
	 * playlist's player state and current index; with no child views the offset is 0.
	 */
	private void saveListPosition() {
		int idx = getListView().getFirstVisiblePosition(); 
		View v = getListView().getChildAt(0); 
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", idx);
				ed.putInt("listTop", top);
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	/**
	 * Returns <code>true</code> if the current playlist is playing.
	 * 
	 * @return <code>true</code> if the current playlist is playing.
	 */
	final boolean isPlayingThisPlaylist() {
		// False whenever the service is unbound or there is no playlist; otherwise isSamePlaylist
		// against the service's playlist decides.
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Returns the name associated with the specified ringtone type.
	 * 
	 * @param type Ringtone type
	 * @return Name.
	 */
	private String getRingtoneTypeName(int type) {
		// Only the three RingtoneManager types are accepted; any other value throws
		// IllegalArgumentException.
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * Returns <code>true</code> if the device has telephony capability.
	 * 
	 * @return <code>true</code> if the device has telephony capability.
	 */
	private boolean hasTelephony() {
		TelephonyManager telManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

		// A missing TelephonyManager counts as having telephony, so only PHONE_TYPE_NONE disables
		// ringtone use.
		return (telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Creates an Intent used to share playlist information.
	 * 
	 * @return Intent
	 */
	private Intent createShareIntent() {
		// Text comes from the service's current track, else from the playlist's current item, else
		// the section title; for example a track titled X with shareable URI U gives the
		// listening_to text for X, a space, then U.
		String shareText = "";

		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			// The no-track placeholder is never shared as a title.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = formatNowPlaying(playlist.getCurrentItem());
		}
		
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getSectionTitle(this, themeStyle));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);

		return intent;
	}

	final void refreshSeekBar() {
		// Looked up again on every call because onStop sets seekBar to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// Enabled only while this playlist is the service's; a position or duration of -1 from
			// the service is shown as 0:00.
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int progress = audioService.getPosition();
					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.format(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					progress = audioService.getDuration();
					if (progress != -1) {
						setTotalTime(TimeFormatter.format(progress));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// While playing, progressRunnable is posted to run after 1000 ms.
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
				    seekBar.setProgress(0);
				}
				// A fresh listener is attached on every refresh.
				seekBar.setOnSeekBarChangeListener(new AltSeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("fr.eldedex.corancomplet.Audio47596.PlaylistManager.action.SAVE", null, this, Audio47596_PlaylistManager.class);
		intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", "Audio47596_playlist.json");
		// The manager reads the playlist from its static current slot, so it is set before the
		// service starts.
		Audio47596_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			Intent intent = null;
			
			if (id == R.id.play) {
				// Play hands the playlist to the service and resumes at its current index, or 0
				// with no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();

					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("fr.eldedex.corancomplet.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service only when it is playing this playlist;
				// otherwise they move the local current index and redraw the list.
				if (isPlayingThisPlaylist()) {
					intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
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
				if (isPlayingThisPlaylist()) {
					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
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
				// Shuffle toggles from the stored mode; repeat cycles OFF to ONE_TRACK to
				// ALL_TRACKS and back to OFF.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean result;
		int id = menuItem.getItemId();
		
		// Item ids hold the list position, shifted by listOffset into a playlist index. Groups are
		// 6 for info, 1 to 3 for ringtone types, 4 for share, and 11 to 19 for cache and playback
		// actions; unknown groups return the superclass result directly.
		if (id != -1) {
			id += listOffset;

			switch (menuItem.getGroupId()) {
			case 6:
				if (playlist != null) {
					AudioItem item = playlist.getItem(id);
					if (item != null) {
						// onPrepareDialog reads pendingTrack for DIALOG_GET_INFO to start the
						// lookup.
						pendingTrack = item;
						showDialog(DIALOG_GET_INFO);
					}
				}
				break;
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(id, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (contextShareEnabled) {
					Intent shareIntent = null;
					
					if (playlist != null) {
						AudioItem item = playlist.getItem(id);
						if (item != null) {
							String shareText = formatNowPlaying(item);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ActionBarHelper.getSectionTitle(this, themeStyle));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem item = playlist.getItem(id);
					// Groups 11 and 12 download a cacheable, non-live item and differ only in the
					// autoplay flag; without a bound cache service the request goes as an intent
					// to AudioCacheService.
					if (item != null && item.isCacheable()) {
						if (!item.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(item.getUri(), false, true);
							} else {
								Intent intent = new Intent("fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", item.getUri());
								intent.putExtra("fr.eldedex.corancomplet.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item = playlist.getItem(id);
					if (item != null && item.isCacheable()) {
						if (!item.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(item.getUri(), false, false);
							} else {
								Intent intent = new Intent("fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", item.getUri());
								intent.putExtra("fr.eldedex.corancomplet.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem item = playlist.getItem(id);
						if (item != null) {
							audioCacheService.cancelDownload(item.getUri());
						}
					}
				}
				break;
			case 14:
				playTrackAt(id);
				break;
			case 15:
				playTrackAt(id);
				break;
			case 16:
				if (audioService != null && playlist != null) {
					// Pause and stop act only on the current track of the playlist the service is
					// playing.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);

						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					// Group 18 resets the saved progress to 0, and for the current playing track
					// also seeks the player to 0; updated turns true only when one of these
					// happened, and only then is the list redrawn.
					boolean updated = false;
					// Stop the service first if this is the current track of the playing playlist
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(id), 0);
						}
						updated = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUriAt(id), 0);
						updated = true;
					}
					if (updated) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem item = playlist.getItem(id);
					if (item != null) {
						// Deletion goes directly to a bound cache service, otherwise through a
						// DELETE intent.
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(item.getUri());
						} else {
							Intent intent = new Intent("fr.eldedex.corancomplet.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", item.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(menuItem);
			}
			
			result = true;
		} else {
			result = super.onContextItemSelected(menuItem);
		}

		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Player and index controls
		ViewStub vsControl = (ViewStub) findViewById(R.id.music_controls);
		if (vsControl != null) {
			vsControl.setLayoutResource(R.layout.music_controls);
			// View.NO_ID keeps the id of the inflated layout instead of giving it a new one.
			vsControl.setInflatedId(View.NO_ID);
			View inflated = vsControl.inflate();
			if (inflated == null) {
				vsControl.setVisibility(View.GONE);
			} else {
				// The title color is parsed from a fixed string; a parse failure leaves the
				// layout's color.
				TextView tv = (TextView) inflated.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						tv.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException iae) {
					}
				}
			}
		}
		// Buttons are kept in fields so updatePlayPauseButtons can toggle them later.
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

		// Indicators
		View v = findViewById(R.id.indicator_shuffle_box);
		if (v != null) {
			v.setOnClickListener(this);
		}
		v = findViewById(R.id.indicator_repeat_box);
		if (v != null) {
			v.setOnClickListener(this);
		}
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.findSectionId(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false, Audio47596.themeProvider.shouldUseHomeAsUp(this, "classic"));

			ActionBarHelper.applyTheme(this, ab, themeStyle);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio47596_background_image);
		}

		boolean restore = false;
		// A restored pendingTrack means a track info lookup was under way.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrack != null) {
				restore = true;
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
		// pendingSync starts false on every creation.
		pendingSync = false;

		// While the manager is already loading or expanding, no new request is sent; only the
		// refresh and progress state are set up.
		if (Audio47596_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				// On a fresh start both flags come from the resource arrays; after recreation the
				// saved values are kept.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio47596_track_types, R.array.Audio47596_track_files);
			}
			if (Audio47596_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio47596_track_types, R.array.Audio47596_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Load without an age limit while restoring track info state
				loadPlaylist((showingTrackInfo || restore) ? 0 : 86400000L);
			} else {
				// A non-expandable playlist is built here from the four resource arrays with the
				// stored modes, and the list is filled at once.
				PlaylistExpander pe = new PlaylistExpander(this);
				playlist = pe
						.setId("Audio47596/playlist_391880_62321_47596")
						.setTracks(this, R.array.Audio47596_track_files, R.array.Audio47596_track_titles, R.array.Audio47596_track_descriptions, R.array.Audio47596_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				updateListAdapter(lv);
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		AppStartup.run(this);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		if (d != null) {
			displayRotation = d.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Entries use the list position as id, and onContextItemSelected adds listOffset again.
		// The header falls back to a generic title when the item is null, and the ringtone entry
		// also requires telephony.
		int pos = acmi.position + listOffset;

		if (playlist != null && playlist.isValidIndex(pos)) {
			AudioItem item = playlist.getItem(pos);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, acmi.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, acmi.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (contextShareEnabled) {
				menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// DIALOG_TRACK_INFO keeps its inflated view in trackInfoView for onPrepareDialog and
		// onSaveInstanceState; DIALOG_GET_INFO is an indeterminate progress dialog whose
		// cancellation goes to AltTaskCancelListener.
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater li = LayoutInflater.from(this);
			trackInfoView = li.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new AltDialogClickListener(this))
				.setOnCancelListener(new AltDialogCancelListener(this))
				.create();
			break;
		case DIALOG_GET_INFO:
	        ProgressDialog dlg = new ProgressDialog(this);
	        dialog = dlg;
	        dlg.setMessage(getString(R.string.getting_track_info));
	        dlg.setIndeterminate(true);
	        dlg.setOnCancelListener(new AltTaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets an intent built now, so it reflects the track at the time the
		// menu is created.
		if (optionsShareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider sp = (ShareActionProvider) shareItem.getActionProvider();
				if (sp != null) {
					sp.setShareHistoryFileName("share_history.xml");
					sp.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// refreshMenuItem exists only when needRefreshAction is set, and a progress request made
		// earlier is replayed here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);

		super.onDestroy();
		
		AudioService service = audioService;
		
		// Cancels any running track info task and drops the pending track, the service reference
		// and the background drawables.
		if (trackLoadTask != null) {
			trackLoadTask.cancel(true);
			trackLoadTask = null;
		}
		pendingTrack = null;
		
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView lv, View v, int pos, long id) {
		// Position plus listOffset gives the playlist index; a negative result is ignored.
		int ndx = listOffset + pos;
		if (ndx >= 0) {
			playTrackAt(ndx);
		}
		super.onListItemClick(lv, v, pos, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean handled = false;

		switch (id) {
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.repeat_mode_off:
			// Repeat choices need a playlist; shuffle choices run without one but are not marked
			// handled, so ActionBarHelper and the superclass also see them.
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
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.refresh:
			// The list position is saved first so updateListAdapter can restore it once the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		}

		// Unhandled items go to ActionBarHelper, then to the superclass.
		if (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		}

		return false;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);

		super.onPause();
		
		// List position and player state are written on every pause.
		saveListPosition();

		this.retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Artist, album, year, shoutcast and description each show their heading, divider and text
		// only when non-empty; an empty title shows track_has_no_title instead.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posted to the scroll view so the scroll runs on a later pass of the
							// UI thread.
							sv.post(new AltScrollToPositionTask(this, sv));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GET_INFO) {
			// The running task is kept in trackLoadTask so onDestroy can cancel it, and
			// pendingTrack stays set while it runs.
			AudioItem item = pendingTrack;
			if (item != null) {
				// Live streams use StreamInfoCallback with StreamInfoTask. Assets are read by file
				// descriptor, and other files by remote lookup.
				if (item.getType().isLiveStream()) {
					String uri = item.getUri();

					pendingTrack = item;
					StreamInfoCallback callback = new StreamInfoCallback(this, item);
					StreamInfoTask task = new StreamInfoTask(callback);
					trackLoadTask = task;
					task.execute(uri);
				} else {
					pendingTrack = item;
					AltItemInfoCallback callback = new AltItemInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataExtractTask task = new MetadataExtractTask(callback);
						trackLoadTask = task;
						try {
							String file = item.getUri();
							// Asset paths get the playlist folder as a prefix when it is
							// non-empty; folder a and file b.mp3 give a/b.mp3.
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								file = folder + "/" + file;
							}
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(file) });
						} catch (IOException ioe) {
							// When the asset cannot be opened, task and pending item are cleared
							// and AltItemInfoRunnable is posted to the handler instead.
							ioe.printStackTrace();
							trackLoadTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new AltItemInfoRunnable(this, item));
							}
						}
					} else {
						String uri = item.getUri();
						RemoteInfoTask task = new RemoteInfoTask(callback);
						trackLoadTask = task;
						task.execute(uri);
					}
				}
			} else {
				// With no pending item, an error task is posted and no lookup starts.
				if (handler != null) {
					handler.post(new AltTrackInfoErrorTask(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu shuffleMenu = item.getSubMenu();
			if (shuffleMenu != null) {
				PlaylistMode mode = getPlaylistMode();
				// Each time the menu opens, the submenu entries matching the stored shuffle and
				// repeat modes are checked.
				item = shuffleMenu.findItem(mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu repeatMenu = item.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode mode = getRepeatMode();
				int modeId = R.id.repeat_mode_off;
				switch (mode) {
				case OFF:
					modeId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					modeId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					modeId = R.id.repeat_mode_all;
					break;
				}
				item = repeatMenu.findItem(modeId);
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
		
		// For an expandable playlist, an EXPANDED status re-expands and SAVED reloads with a
		// one-day age limit; other statuses do nothing.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();

			PlaylistStatus status = Audio47596_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Held until onResume, which applies it to the list and clears it.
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
		// Set during a configuration change; onPause resets it.
		this.retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys match those read in onCreate and onRestoreInstanceState; the scroll offset is
		// captured only while the track info dialog is showing.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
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

	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds once per start: serviceBindRequested blocks a second bind until onStop clears both
		// flags.
		if (!serviceBound && !serviceBindRequested) {
			Intent intent;
			serviceBindRequested = true;
			intent = new Intent("fr.eldedex.corancomplet.audio.action.START", null, this, AudioService.class);
			intent.putExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null, pairing with the
		// unregister-and-null in onStop.
		if (audioServiceReceiver == null) {
			IntentFilter ifilt = new IntentFilter("fr.eldedex.corancomplet.broadcast.STATE_CHANGED");
			ifilt.addAction("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED");
			ifilt.addAction("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED");
			ifilt.addAction("fr.eldedex.corancomplet.broadcast.TRACK_CHANGED");
			ifilt.addAction("fr.eldedex.corancomplet.broadcast.ERROR");
			ifilt.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio47596$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, ifilt);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter ifilt = new IntentFilter("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET");
			ifilt.addAction("fr.eldedex.corancomplet.SetRingtoneService.ERROR");
			ifilt.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio47596$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, ifilt);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter ifilt = new IntentFilter("fr.eldedex.corancomplet.Audio47596.PlaylistManager.broadcast.PLAYLIST_LOADED");
			ifilt.addAction("fr.eldedex.corancomplet.Audio47596.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			ifilt.addAction("fr.eldedex.corancomplet.Audio47596.PlaylistManager.broadcast.PLAYLIST_SAVED");
			ifilt.addAction("fr.eldedex.corancomplet.Audio47596.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			ifilt.addAction("fr.eldedex.corancomplet.Audio47596.PlaylistManager.broadcast.ERROR");
			ifilt.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio47596$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, ifilt);
			}
		}

		// Before the service is bound this only disables the seek bar.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio47596_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		
		// Unbinding clears both flags so the next onStart binds again.
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBindRequested = false;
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

		// Cached views are dropped so setTrackTitle and refreshSeekBar look them up again after a
		// restart.
		trackTitleView = null;
		seekBar = null;

		// Any progress indicator still showing is hidden.
		hideProgressAction();

		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
