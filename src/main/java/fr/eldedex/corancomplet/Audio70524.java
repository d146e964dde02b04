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
 * Activity showing the audio playlist together with the playback controls.
 */
public class Audio70524 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Helper that is started when playback is paused and stopped when the
	 * current time view is shown again.
	 */
	Ticker ticker = new Ticker(new BlinkRunnable4(this));

	/**
	 * Runnable that updates the current playback position during playback.
	 */
	Runnable progressUpdater = new ProgressUpdater3(this);

	/**
	 * TextView showing the currently played track.
	 */
	private TextView trackTitleView;

	private ImageView albumArtView;

	/**
	 * TextView showing the total play length of the current track.
	 */
	private TextView totalTimeView;

	/**
	 * TextView showing the current playback position for the current track.
	 */
	TextView currentTimeView;

	/**
	 * Play button in the UI.
	 */
	private ImageButton playButton;
	
	private ImageButton pauseButton;

	/**
	 * Seek bar in the UI for the current track playback position.
	 */
	SeekBar seekBar;

	/**
	 * Service connection to the audio service.
	 */
	private ServiceConnection serviceConnection = new PlaybackServiceConnection2(this);

	/**
	 * Service connection for the audio cache service.
	 */
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection9(this);

	static boolean loggingEnabled = true;
	private static HomeUpChecker themeHelper = new HomeUpChecker();

	CacheStore playlistExpander;

	/**
	 * List of tracks played.
	 */
	Playlist playlist;

	private CacheCleanupTask trackInfoTask;

	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * The audio item whose track info is being retrieved.
	 */
	AudioItem pendingTrackItem;

	/**
	 * The running task that retrieves the track info.
	 */
	TrackLoadTask trackInfoLoader;

	/**
	 * Flag indicating whether the playlist arrays can be expanded. This is
	 * checked in the onCreate() method.
	 */
	private boolean playlistExpandable;

	/**
	 * Flag indicating whether the service needs to be synchronized according
	 * to the playlist.
	 */
	boolean needsServiceSync;

	/**
	 * Flag indicating whether a non-configuration instance is being retained.
	 */
	private boolean retainingConfig;

	/**
	 * The saved list state created in onSaveInstanceState() method.
	 */
	private Parcelable savedListState;

	/**
	 * Menu item for the menu option that initiates a refresh of the playlist.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Flag indicating that the refresh progress has to be shown as soon as the
	 * refresh menu item is available.
	 */
	private boolean refreshProgressPending;

	/**
	 * Flag indicating whether the refresh action is shown in the options menu.
	 */
	private boolean needRefreshAction;

	/**
	 * Flag indicating whether we are currently showing track info.
	 */
	boolean showingTrackInfo;

	/**
	 * The text shown as track title.
	 */
	String statusText;

	/**
	 * The offset to apply when accessing items in the audio list.
	 */
	private int listOffset;


	/**
	 * The current application theme.
	 */
	int themeStyle = -1;

	/**
	 * Flag indicating the player type that will be used.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * The reusable toast instance.
	 */
	private Toast toast = null;

	/**
	 * Flag indicating whether the service has been bound or not.
	 */
	boolean serviceBound = false;

	/**
	 * Flag indicating whether the service binding was requested or not.
	 */
	private boolean bindRequested = false;

	/**
	 * Flag indicating whether users can set the audio item as ringtone.
	 */
	private boolean ringtoneEnabled = true;

	/**
	 * Flag indicating whether users can set the audio item as notification
	 * sound.
	 */
	private boolean notificationEnabled = true;

	/**
	 * Flag indicating whether users can set the audio item as alarm sound.
	 */
	private boolean alarmEnabled = true;

	/**
	 * Flag indicating whether users can share the audio item.
	 */
	private boolean shareEnabled = true;
	
	/**
	 * Flag indicating whether the share action is shown in the options menu.
	 */
	private boolean shareMenuEnabled = true;


	boolean timeHidden = false;

	/**
	 * The reusable Handler instance.
	 */
	private final Handler handler = new Handler();

	/**
	 * Rotation of the display we run on.
	 */
	private int displayRotation = -1;
	/**
	 * The bound audio service.
	 */
	AudioService audioService = null;

	/**
	 * The bound audio cache service.
	 */
	AudioCacheService audioCacheService = null;

	/**
	 * Flag indicating whether the audio cache service is bound.
	 */
	boolean cacheServiceBound;

	private Audio70524$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio70524$AudioServiceReceiver audioServiceReceiver;
	private Audio70524$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Builds the share or "listening to" text for one item. Without a title the URI is used alone;
	 * with a title, any non-empty album, artist and year follow in parentheses in that order, and
	 * remote items get the URI appended. Example: title "A", album "B", no artist, year "C" gives
	 * "A (B, C)". A null item still yields the format string with an empty argument.
	 */
	private String buildNowPlayingText(AudioItem trackItem) {
		String trackText = "";
		if (trackItem != null) {
			trackText = trackItem.getTitle();
			// An item without a title falls back to its URI, and the album, artist and year suffix
			// is skipped entirely in that case.
			if (trackText == null || trackText.length() <= 0) {
				trackText = trackItem.getUri();
				if (trackText != null && trackText.length() > 0) {
					trackText = trackItem.getUri();
				} else {
					trackText = "";
				}
			} else {
				String album = trackItem.getAlbum();
				String artist = trackItem.getArtist();
				String year = trackItem.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// The parenthesised part is only added when at least one of the three fields is
				// non-empty, so a bare title never ends in "()".
				if (hasAlbum || hasArtist || hasYear) {
					trackText += " (";
					if (hasAlbum) {
						trackText += album;
						if (hasArtist) {
							trackText += ", " + artist;
						}
						if (hasYear) {
							trackText += ", " + year;
						}
					} else if (hasArtist) {
						trackText += artist;
						if (hasYear) {
							trackText += ", " + year;
						}
					} else if (hasYear) {
						trackText += year;
					}
					trackText += ")";
				}
				// Remote items also carry their URI so the shared text points at the stream; a
				// space separates it only when text precedes it.
				if (trackItem.hasShareableUri()) {
					if (trackText.length() > 0) {
						trackText += " ";
					}
					trackText += trackItem.getUri();
				}
			}
		}
		// The result is never empty because it is wrapped in the listening_to format string, even
		// when trackText is "".
		return getString(R.string.listening_to, trackText);
	}
	
	/**
	 * Set the specified audio item as ringtone, notification sound or alarm
	 * sound.
	 * 
	 * @param itemIndex
	 *            the index of the item in the playlist.
	 * @param ringtoneType
	 *            one of the RingtoneManager.TYPE_xxx constants.
	 */
	private void setRingtoneForItem(int itemIndex, int ringtoneType) {
		// Setting a sound needs mounted external storage; without it only a toast is shown and no
		// service is started.
		boolean isSDPresent = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

		if (isSDPresent) {
			if (playlist != null) {
				AudioItem selectedAudioItem = null;
				if (playlist.isValidIndex(itemIndex)) {
					selectedAudioItem = playlist.getItem(itemIndex);
				}
				if (selectedAudioItem != null) {
					// Live streams cannot become a ringtone, notification or alarm, so they are
					// refused before any telephony check.
					if (selectedAudioItem.getType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!isTelephonyAvailable() && ringtoneType == 1) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The item, the playlist folder and the ringtone type travel to
						// SetRingtoneService as extras; the result comes back through the
						// RINGTONE_SET or ERROR broadcast handled by SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_ITEM", selectedAudioItem);
						intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Load the current playlist from a file in the background.
	 */
	private void loadPlaylist(long maxFileAge) {
		// Loading runs in Audio70524_PlaylistManager as a started service; the outcome arrives as
		// a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, not as a return value.
		Intent intent = new Intent("fr.eldedex.corancomplet.Audio70524.PlaylistManager.action.LOAD", null, this,
				Audio70524_PlaylistManager.class);
		intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", "Audio70524_playlist.json");
		// maxFileAge is in milliseconds; onCreate passes 86400000 (24 hours) or 0.
		intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS", maxFileAge);
		startService(intent);
	}

	/**
	 * Update the list adapter for the main list so the data gets synchronized
	 * with the players playlist.
	 */
	void updateListAdapter(ListView listView) {
		// A null list view makes this method a no-op, including the service sync below.
		if (listView != null) {
			// The adapter is created once and afterwards only handed the new playlist, so the list
			// view keeps its adapter instance across reloads.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio70524));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				// Restores the scroll position stored by savePlaybackState; 0 and 0 put the list
				// at the top when nothing was stored.
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// needsServiceSync is a one-shot request: it is cleared here after the check whether
			// or not playback was started.
			if (needsServiceSync && playlist != null && audioService != null) {
				boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				// Playback restarts from track 0 when the service is stopped, or when it is
				// started with a different playlist.
				if (audioService.isStopped() || (audioService.isActive() && !playlistPlaying)) {
					playTrack(0);
				}
				needsServiceSync = false;
			}
		}
	}

	/**
	 * Update the shuffle mode indicator to reflect the playlist mode.
	 */
	private void updatePlaylistModeIndicator(PlaylistMode playlistMode) {
		// Update the player UI according to the shuffle mode indicator
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Any mode other than SHUFFLE shows the shuffle-off icon.
			switch (playlistMode) {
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
	 * Set the shuffle mode and update the indicator.
	 * 
	 * @param playlistMode
	 *            the playlist mode.
	 * @param message
	 *            an optional message for a toast message which indicates the
	 *            shuffle mode.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		// Entering SHUFFLE reorders the local playlist immediately; switching back to SEQUENTIAL
		// only changes the mode flag here.
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist otherPlaylist = null;
		if (audioService != null) {
			otherPlaylist = audioService.getPlaylist();
		}
		if (otherPlaylist != null) {
			otherPlaylist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				if (playlist != null) {
					// The service playlist is only reshuffled when its order differs from the
					// local one, so both stay in the same order when they already match; with no
					// local playlist it is always reshuffled.
					if (!otherPlaylist.hasSameOrder(playlist)) {
						otherPlaylist.shuffle();
					}
				} else {
					otherPlaylist.shuffle();
				}
			}
		}

		// Update the player UI according to the shuffle mode indicator
		updatePlaylistModeIndicator(playlistMode);

		// Save the new shuffle mode
		SharedPreferences settings = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor settingsEditor = settings.edit();
			if (settingsEditor != null) {
				settingsEditor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit() writes synchronously on the calling thread.
				settingsEditor.commit();
			}
		}

		// Show a toast message which indicates the new shuffle mode
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Update the repeat mode indicator specified.
	 * 
	 * @param repeatMode
	 *            the repeat mode for which the indicator should be updated.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		// Update the player UI according to the repeat mode
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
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
	 * Set the mode and update the indicator.
	 * 
	 * @param repeatMode
	 *            the repeat mode.
	 * @param message
	 *            an optional message for a toast message which indicates the
	 *            repeat mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// Set the new repeat mode if possible
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		// Update the player UI according to the repeat mode indicator
		updateRepeatIndicator(repeatMode);

		// Save the new repeat mode
		SharedPreferences settings = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor settingsEditor = settings.edit();
			if (settingsEditor != null) {
				settingsEditor.putString("REPEAT_MODE", repeatMode.name());
				settingsEditor.commit();
			}
		}

		// Show a toast message which indicates the new repeat mode
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Show a specified toast message for a short duration. This method will
	 * reuse a toast view instead of creating a new one for each toast
	 * presentation.
	 * 
	 * @param message
	 *            the message to show inside the toast.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// A single Toast is created lazily and reused so rapid toggles replace the shown text
			// instead of queueing toasts.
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
	 * Update the Play/Pause buttons in the UI.
	 * 
	 * @param isPlaying
	 *            indicates whether playback is currently in progress or not.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause is shown only when the service is playing this activity's own playlist; playback
		// of another playlist keeps the Play button visible.
		boolean showPauseButton = isPlaying && isPlayingPlaylist();
		// The button is looked up lazily because the music controls come from a ViewStub inflated
		// in onCreate.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Play the specified playlist track in the list of tracks.
	 * 
	 * @param itemIndex
	 *            the index into the list of tracks.
	 */
	void playTrack(int itemIndex) {
		if (playlist != null) {
			// The current index is set on the playlist before it is handed to the service, so the
			// service sees the selected track.
			playlist.setCurrentIndex(itemIndex);
		}
		// The adapter must already be set; itemIndex is used for both the playlist and the
		// adapter, so they must be in the same order.
		AudioItem trackItem = (AudioItem) getListAdapter().getItem(itemIndex);
		if (trackItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			// Resume is turned off so the service starts the chosen track instead of resuming an
			// earlier position.
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("fr.eldedex.corancomplet.extra.TRACK_INDEX", itemIndex);
			startService(intent);
			// Clearing the cached title view makes updateSeekBar look it up again and refresh the
			// now-playing text.
			trackTitleView = null;
			// When not yet bound, binding with the play intent lets the service connection update
			// the UI once connected; otherwise the seek bar is refreshed at once.
			if (!serviceBound) {
				// Bind to the audio service so the activity can receive
				// updates from the service.
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Set the specified text as total time text view text. If the total time
	 * text view is not defined yet it will be searched for.
	 * 
	 * @param timeText
	 *            the text to set into the total time text view.
	 */
	private void setTotalTimeText(String timeText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null){
			totalTimeView.setText(timeText);
		}
	}

	/**
	 * Get the name for a specified ring tone type.
	 * 
	 * @param ringtoneType
	 *            one of RingtoneManager.TYPE_xxx constants.
	 * @return the string for the specified ring tone type.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeStr;
		// Only the three RingtoneManager types are accepted; any other value throws
		// IllegalArgumentException.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeStr = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeStr = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeStr = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeStr;
	}

	/**
	 * Set the specified text as current time text view text. If the current
	 * time text view is not defined yet it will be searched for.
	 * 
	 * @param timeText
	 *            the text to set into the current time text view.
	 */
	void setCurrentTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null){
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * Set title of the currently played track. The new track title is cached in
	 * the statusText variable.
	 * 
	 * @param titleText
	 *            the title of the currently played track.
	 */
	final void setTrackTitle(String titleText) {
		// statusText is kept even when the view is missing, so it can be saved in
		// onSaveInstanceState and restored in onCreate.
		statusText = titleText;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null){
			trackTitleView.setText(titleText);
		}
	}

	/**
	 * Start expanding the playlist.
	 */
	final void expandPlaylist() {
		// The application context is used for the intent so the expand request does not hold this
		// activity.
		Intent intent = new Intent("fr.eldedex.corancomplet.Audio70524.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio70524_PlaylistManager.class);

		// The built playlist is placed in the manager's static holder before the service starts,
		// so the service expands that instance from the resource arrays given below.
		Playlist expandedPlaylist = new PlaylistExpander(this).setId("Audio70524/playlist_391880_62321_70524")
				.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
		// If no playlist could be built, no service is started and the list is refreshed with the
		// current playlist instead.
		if (expandedPlaylist != null) {
			Audio70524_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID", R.array.Audio70524_track_files);
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio70524_track_titles);
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio70524_track_descriptions);
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio70524_track_types);
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", "Audio70524_playlist.json");
			// SAVE_AFTER_EXPANDING makes the expanded playlist get written to the same JSON file
			// that loadPlaylist reads.
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast calls
			// hideRefreshProgress.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Get the repeat mode.
	 * 
	 * @return the repeat mode.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			// The stored name defaults to OFF; valueOf throws IllegalArgumentException for a name
			// that is not a RepeatMode constant.
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		// Reached only if the preferences object is null, since valueOf never returns null.
		if (repeatMode == null) {
			// Use the mode from the playlist if possible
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
	 * Get the playlist mode.
	 * 
	 * @return the playlist mode.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences settings = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			// Defaults to SEQUENTIAL; a stored name that is not a PlaylistMode constant makes
			// valueOf throw.
			playlistMode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			// Use the mode from the playlist if possible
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
	 * Save the current playback state to shared preferences.
	 */
	private void savePlaybackState() {
		// Stores the first visible row and its pixel offset so updateListAdapter can restore the
		// same scroll position; an empty list stores 0 and 0.
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor settingsEditor = settings.edit();
			if (settingsEditor != null) {
				settingsEditor.putInt("listIndex", listIndex);
				settingsEditor.putInt("listTop", listTop);
				// Player state and current track are only written when a playlist exists; earlier
				// values are otherwise kept.
				if (playlist != null) {
					settingsEditor.putString("playerState", playlist.getPlayerState().name());
					settingsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				settingsEditor.commit();
			}
		}
	}

	/**
	 * Check if we are playing a playlist.
	 */
	final boolean isPlayingPlaylist() {
		// False whenever the service is unbound or there is no local playlist, which gates most
		// receiver updates.
		boolean playingPlaylist = false;
		if (audioService != null) {
			if (playlist != null) {
				playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			}
		}
		return playingPlaylist;
	}

	/**
	 * Check if telephony is available on this platform.
	 * 
	 * @return TRUE if telephony is available, FALSE if not.
	 */
	private boolean isTelephonyAvailable() {
		// Defaults to true when no TelephonyManager is returned, so the ringtone option is offered
		// in that case.
		boolean isTelephonyAvailable = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			isTelephonyAvailable = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return isTelephonyAvailable;
	}

	/**
	 * Create the intent that will be sent to share services.
	 */
	private Intent createShareIntent() {
		String trackText = "";
		// if this application (not another one) is used to play
		// the content, check if track info is available
		if (audioService != null && audioService.hasTrack()) {
			String titleText = audioService.getNowPlayingText();
			// The no_track placeholder is not worth sharing, so it is treated as empty.
			if (titleText != null && titleText.length() > 0
					&& !titleText.equals(getString(R.string.no_track))) {
				trackText = getString(R.string.listening_to, titleText);
			}
			AudioItem trackItem = audioService.getCurrentItem();
			if (trackItem != null) {
				if (trackItem.hasShareableUri()) {
					if (trackText.length() > 0) {
						trackText += " ";
					}
					trackText += trackItem.getUri();
				}
			}
		} else if (playlist != null) {
			// An index of -1 means no current item, leaving the text empty for the default below.
			if (playlist.getCurrentIndex() != -1) {
				AudioItem trackItem = playlist.getCurrentItem();
				trackText = buildNowPlayingText(trackItem);
			}
		}
		// Ensures the shared text is never empty by falling back to the application title.
		if (trackText.length() == 0) {
			// Set a default text if no track text is available
			trackText = getString(R.string.listening_to, ActionBarHelper.getSectionTitle(this, themeStyle));
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, trackText);

		return intent;
	}

	/**
	 * Show the refresh progress in the action bar.
	 */
	private void showRefreshProgress() {
		// The refresh item only exists after the options menu is created; until then the request
		// is remembered and replayed in onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	/**
	 * Hide the refresh progress in the action bar.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	/**
	 * Updated the seek bar according to the playback position available from
	 * the service, if any.
	 */
	final void updateSeekBar() {
		// The seek bar is looked up on every call because onStop clears the cached reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The seek bar stays disabled unless the service is playing this activity's playlist.
			if (audioService != null && isPlayingPlaylist()) {
				// Update progress bar information
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The seek bar range is the track duration, so progress values are positions
					// in the same units as getCurrentPosition.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentPos = audioService.getPosition();
					// -1 means the position is unknown; the bar and time text are reset to zero
					// then.
					if (currentPos != -1) {
						// Set the current playback position
						seekBar.setProgress(currentPos);
						setCurrentTimeText(TimeFormatter.format(currentPos));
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

					// Keep scheduling the progress bar update while playing
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListenerStream(this));
				// Update the Play/Pause buttons
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Save the current playlist to a file in the background.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("fr.eldedex.corancomplet.Audio70524.PlaylistManager.action.SAVE", null, this,
				Audio70524_PlaylistManager.class);
		intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", "Audio70524_playlist.json");
		// The playlist goes into the manager's static holder before the service starts, because
		// the intent carries only the file name.
		Audio70524_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Hand the specified playlist to the audio service. If the service plays
	 * the same playlist, its current track is selected in the new playlist.
	 */
	final void synchronizeServicePlaylist(Playlist newPlaylist) {
		// With no bound service or a null playlist nothing is changed.
		if (audioService != null && newPlaylist != null) {
			Playlist srvPlaylist = audioService.getPlaylist();
			if (srvPlaylist != null) {
				Playlist.checkState();
				// When the service holds a different playlist object, the new one only replaces it
				// if it is the same playlist; otherwise the service keeps playing its own.
				if (!srvPlaylist.isIdentical(playlist)) {
					if (!srvPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int itemIndex = srvPlaylist.getCurrentIndex();
					// The service's index is trusted only when it still points at the item being
					// played; otherwise the item is searched in the new playlist, first by item
					// and then by URI.
					if (itemIndex == -1
							|| !AudioItem.isSame(srvPlaylist.getItem(itemIndex), audioService.getCurrentItem())) {
						AudioItem trackItem = audioService.getCurrentItem();
						if (trackItem != null) {
							itemIndex = newPlaylist.indexOf(trackItem);
							if (itemIndex == -1) {
								itemIndex = newPlaylist.indexOfUri(trackItem.getUri());
							}
						} else {
							itemIndex = -1;
						}
					}
					// An index of -1 or one outside the new playlist leaves the new playlist's
					// current index unchanged.
					if (newPlaylist.isValidIndex(itemIndex)) {
						newPlaylist.setCurrentIndex(itemIndex);
					}
				}
				// Update the player state before starting play
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Reached also when the service has no playlist, so a bound service always ends up
			// with the new playlist.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Check if the file for the specified URI exists in the audio cache.
	 */
	boolean isFileCached(String uri) {
		// False when the cache service is unbound or the URI is null or empty, so no file path is
		// requested then.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Stop the progress helper and show the current time view.
	 */
	void stopTimeFlash() {
		// The current time view is only known after setCurrentTimeText has looked it up; before
		// that nothing is stopped.
		if (ticker != null && currentTimeView != null) {
			ticker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reset the seek bar and the current time text.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Start the progress helper.
	 */
	void startTimeFlash() {
		if (ticker != null) {
			ticker.start();
		}
	}

	/**
	 * Update the shuffle and repeat indicators from the saved modes.
	 */
	void updateModeIndicators() {
		updatePlaylistModeIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called when back button is pressed.
	 */
	@Override
	public void onBackPressed() {
		// The helper runs before the default back handling, which finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				// Start the main playback service via a start service intent
				if (audioService != null) {
					// The service is handed the local playlist before the play intent, so Play
					// always plays this activity's list.
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int playlistIndex = 0;
					if (playlist != null) {
						// Without a playlist the service is told to play track 0.
						playlistIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("fr.eldedex.corancomplet.extra.TRACK_INDEX", playlistIndex);
					intent.putExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				// Start the main playback service via a start service intent
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				// Start the main playback service via a start service intent
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				// While the service plays this playlist, previous and next go through the service;
				// otherwise only the local selection moves and the list is redrawn, without
				// starting playback.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter audioAdapter = (BaseAdapter) getListAdapter();
					if (audioAdapter != null) {
						audioAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter audioAdapter = (BaseAdapter) getListAdapter();
					if (audioAdapter != null) {
						audioAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffle on, so the toggle switches it
				// back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
		boolean itemSelected = false;

		// Handle only context items that contain a track index
		int trackIndex = aItem.getItemId();
		if (trackIndex != -1) {
			// Adding listOffset converts the list row position into a playlist index.
			trackIndex += listOffset;
			switch (aItem.getGroupId()) {
			case 1: // Ringtone
				if (ringtoneEnabled) {
					setRingtoneForItem(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Notification sound
				if (notificationEnabled) {
					setRingtoneForItem(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Alarm sound
				if (alarmEnabled) {
					setRingtoneForItem(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // Share
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						// The returned item is checked for null, so an index outside the playlist
						// leads to the error toast.
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							String trackText = buildNowPlayingText(audioItem);
							if (trackText.length() == 0) {
								// Set a default text if no track text is
								// available
								trackText = getString(R.string.listening_to, ActionBarHelper.getSectionTitle(this,
										themeStyle));
							}

							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, trackText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6: // Track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						// Live streams and files both continue to dialog 3; onPrepareDialog picks
						// the retrieval method by item type.
						audioItem.getType().isLiveStream();
						// Remember the selected item for the dialog that
						// retrieves the track info
						pendingTrackItem = audioItem;
						// Dialog 3 shows progress while onPrepareDialog starts loading the info
						// for pendingTrackItem.
						showDialog(3);
					}
				}
				break;
			case 11: // Download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null && audioItem.isCacheable()) {
						// If this is a live stream, don't allow downloading it
						if (!audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								// A bound cache service is called directly; otherwise the download
								// is requested through a start intent with the same autoplay flag.
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("fr.eldedex.corancomplet.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;
			case 12: // Download only
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null && audioItem.isCacheable()) {
						// If this is a live stream, don't allow downloading it
						if (!audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("fr.eldedex.corancomplet.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			case 13: // Cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14: // Play the track
				playTrack(trackIndex);
				break;
			case 15: // Play the track
				playTrack(trackIndex);
				break;
			case 16: // Pause
				if (audioService != null && playlist != null) {
					// Pause and stop only act when the service plays this playlist and the row is
					// its current track.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass()));
					}
				}
				break;
			case 17: // Stop
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this,
								audioService.getClass()));
					}
				}
				break;
			case 18: // Reset the playback position
				if (audioService != null && playlist != null) {
					boolean refreshList = false;
					// On the current track the service also seeks to 0; on other tracks only the
					// stored cache progress is cleared, and only when the cache service is bound.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
						}
						refreshList = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
						refreshList = true;
					}
					if (refreshList) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // Delete from cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent intent = new Intent("fr.eldedex.corancomplet.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("fr.eldedex.corancomplet.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(aItem);
			}
			// Every handled group reports the selection as consumed, even when its action was
			// disabled or did nothing.
			itemSelected = true;
		} else {
			itemSelected = super.onContextItemSelected(aItem);
		}
		return itemSelected;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate the music controls
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// -1 keeps the id the controls layout already has, so findViewById can reach its
			// children.
			viewStub.setInflatedId(-1);
			View infl = viewStub.inflate();
			if (infl == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView titleText = (TextView) infl.findViewById(R.id.track_title);
				if (titleText != null) {
					// A parse failure leaves the default title colour.
					try {
						titleText.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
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
		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null) {
			shuffleIndicatorBox.setOnClickListener(this);
		}
		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null) {
			repeatIndicatorBox.setOnClickListener(this);
		}

		// Set up the action bar
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.findSectionId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		// Remember whether track info is being shown or retrieved
		boolean handleIntent = false;
		// Restoring track-info state marks an open or pending info dialog, which forces a fresh
		// playlist load below.
		if (savedInstanceState != null) {
			// Restore the saved state.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			handleIntent = pendingTrackItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Restore the track title text
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// Restart showing the refresh progress if needed
			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			// Check if a "Refresh" button is needed
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			handleIntent = false;
		}

		// Read the playlist contents in a background thread
		needsServiceSync = false;
		// A load or expansion already running in the manager is not started again; only its flags
		// and spinner are restored.
		if (!Audio70524_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio70524_track_types,
					R.array.Audio70524_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A cache of up to 86400000 ms (24 hours) is accepted normally; with track info
				// shown or pending, 0 is passed.
				loadPlaylist(!showingTrackInfo && !handleIntent ? 86400000L : 0L);
			} else {
				// Playlists that cannot be expanded are built synchronously from the resource
				// arrays and shown at once.
				playlist = new PlaylistExpander(this).setId("Audio70524/playlist_391880_62321_70524")
						.setTracks(this, R.array.Audio70524_track_files, R.array.Audio70524_track_titles,
								R.array.Audio70524_track_descriptions, R.array.Audio70524_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// After a restart the restored flags are kept; only a fresh start computes them here.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio70524_track_types,
						R.array.Audio70524_track_files);

				needRefreshAction = playlistExpandable;

			} 
			if (Audio70524_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Set volume control stream type
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		AppStartup.run(this);

		// The display rotation is recorded at creation.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Creates the context menu
		super.onCreateContextMenu(menu, view, menuInfo);

		// The menu info is cast without a check, so this menu must only be registered for the
		// adapter-backed list view.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Items get the list position as item id; onContextItemSelected adds listOffset again.
		int trackIndex = info.position + listOffset;
		if (playlist != null) {
			// Rows outside the playlist get no menu items at all.
			if (playlist.isValidIndex(trackIndex)) {
				AudioItem trackItem = playlist.getItem(trackIndex);
				if (trackItem != null) {
					menu.setHeaderTitle(trackItem.getTitle());
					// Track info is only offered when the item exists.
					menu.add(6,info.position,0,R.string.audio_context_menu_track_info);
				}
				else menu.setHeaderTitle(R.string.audio_context_menu_title);

				// Do not add the ringtone action to the context menu if
				// Android does not support telephony
				if (ringtoneEnabled && isTelephonyAvailable()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		case 2: // Track info
			// The track-info view is kept in a field so onPrepareDialog and onSaveInstanceState
			// can fill it and read its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClickDismissListenerStream(this))
					.setOnCancelListener(new CancelDismissListenerStream(this)).create();
			break;
		case 3: // Retrieving track info
			{
				// Cancelling this dialog goes through CancelTaskListenerStream, which handles
				// the running retrieval.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListenerStream(this));
				break;
			}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Handles a click on a playlist entry.
	 * 
	 * @param l
	 *            the ListView where the click happened
	 * @param v
	 *            the view that was clicked within the ListView
	 * @param position
	 *            the position of the view in the list
	 * @param id
	 *            the row id of the item that was clicked
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Start playing the clicked song and switch buttons
		int trackPosition = position + listOffset;
		// Negative positions are ignored.
		if (trackPosition >= 0) {
			playTrack(trackPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Create an options menu.
	 * 
	 * @param menu
	 *            the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The history file name and the share intent are set, in that order,
				// before the provider is used.
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The intent reflects the track at menu creation time and is not refreshed
					// when the track changes.
					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The default menu is inflated after the audio menu, so the refresh item can be looked up
		// only now.
		inflater.inflate(R.menu.default_options_menu, menu);

		// refreshMenuItem is non-null only when refresh is shown, and any pending spinner is
		// applied as soon as it exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshProgress();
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
		// A running track-info task is cancelled so it does not report back to a destroyed
		// activity.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingTrackItem = null;
		audioService = null;
		
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			// Release the drawables so the view can be garbage collected
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Handles option menu item clicks.
	 * 
	 * @param item
	 *            the options menu item clicked.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemSelected = false;
		switch (item.getItemId()) {
		case R.id.stop:
			// Stop the main playback service via a start service intent
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			itemSelected = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so the list returns to it when the expanded
			// playlist is shown.
			savePlaybackState();
			// Expand the playlist again
			expandPlaylist();
			itemSelected = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			itemSelected = true;
			break;
		// The shuffle items return false, so they continue to ActionBarHelper and the superclass
		// after the mode is set.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items only count as handled when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				itemSelected = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				itemSelected = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				itemSelected = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService localAudioService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			itemSelected = true;
			break;
		default:
			break;
		}

		if (!itemSelected) {
			if (!ActionBarHelper.handleOptionsItem(this, item)) {
				itemSelected = super.onOptionsItemSelected(item);
			} else {
				itemSelected = true;
			}
		}

		return itemSelected;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The scroll position and playback state are written on every pause.
		savePlaybackState();
		retainingConfig = false;

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is filled from the trackInfo fields; each empty field hides its heading,
		// separator and text.
		if (id == 2) { // Track info
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							// Restoring the scroll is posted so it runs after the dialog text has
							// been laid out.
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new ScrollToPositionRunnableStream(this, scrollView));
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
			}
		} else if (id == 3) { // Retrieving track info
			// Dialog 3 starts the retrieval; live streams, assets and remote files use different
			// tasks, all stored in trackInfoLoader for cancelling.
			if (pendingTrackItem != null) {
				AudioItem audioItem = pendingTrackItem;
				if (audioItem.getType().isLiveStream()) {
					pendingTrackItem = audioItem;
					StreamMetadataCallback2 callback = new StreamMetadataCallback2(this, audioItem);
					StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
					trackInfoLoader = streamInfoTask;
					streamInfoTask.execute(audioItem.getUri());
				} else {
					pendingTrackItem = audioItem;
					TrackInfoCallbackStream callback = new TrackInfoCallbackStream(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataExtractTask extractTask = new MetadataExtractTask(callback);
						trackInfoLoader = extractTask;
						AssetFileDescriptor afd = null;
						try {
							String fileNamePath = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder when one is set.
							if (folder != null && !"".equals(folder)) {
								fileNamePath = folder + "/" + fileNamePath;
							}
							afd = getAssets().openFd(fileNamePath);
							extractTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoader = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnableStream(this, audioItem));
							}
						} 
					} else {
						RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
						trackInfoLoader = remoteInfoTask;
						remoteInfoTask.execute(audioItem.getUri());
					}
				}
			} else {
				// With no pending item nothing is loaded and an error toast is posted.
				if (handler != null) {
					handler.post(new TrackInfoErrorToastStream(this));
				}
			}
		}
	}

	/**
	 * Prepare the audio list options menu according to the player state.
	 * 
	 * @param menu
	 *            the options menu that should be prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Prepare the shuffle menu options according to the shuffle mode
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffleMenu = shuffleModeItem.getSubMenu();
			if (shuffleMenu != null) {
				// Exactly one shuffle item is checked: off for SEQUENTIAL, on for any other mode.
				MenuItem shuffleModeOnOffItem = shuffleMenu
						.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (shuffleModeOnOffItem != null) {
					shuffleModeOnOffItem.setChecked(true);
				}
			}
		}

		// Prepare the repeat menu options according to the repeat mode
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatMenu = repeatModeItem.getSubMenu();
			if (repeatMenu != null) {
				int repeatModeItemId;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					repeatModeItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatModeItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatModeItemId = R.id.repeat_mode_all;
					break;
				default:
					repeatModeItemId = R.id.repeat_mode_off;
				}
				MenuItem repeatModeXItem = repeatMenu.findItem(repeatModeItemId);
				if (repeatModeXItem != null) {
					repeatModeXItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Called when the activity is restarted.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Non-expandable playlists are built in memory and need no reload on restart.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Audio70524_PlaylistManager.getStatus(this);
			// An expanded but unsaved playlist is expanded again; a saved one is reloaded with a
			// 24-hour age limit.
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				// Expand the playlist again
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				// Read the saved playlist contents in a background thread
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Restore the instance state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore the list state set while this activity was being stopped
		savedListState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Restore the list state when the activity resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The list state is applied once on resume and then dropped so later resumes keep the
		// user's scroll.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	/**
	 * Remember that a non-configuration instance is retained.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag is cleared again in onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Save instance state.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Retrieve list state and save it into activity instance state
		savedListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", savedListState);
		// The pending item is only saved while info is being retrieved; its presence makes
		// onCreate force a fresh load.
		if (pendingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					// The dialog scroll is captured only while info is shown, so it can be
					// restored in onPrepareDialog.
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Activity is ready to be displayed at the foreground.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);

		// Set current theme
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the main playback service so we can receive updates from the
		// audio service
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("fr.eldedex.corancomplet.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// Register a receiver for broadcasts
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"fr.eldedex.corancomplet.broadcast.STATE_CHANGED");
			intentFilter.addAction("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED");
			intentFilter.addAction("fr.eldedex.corancomplet.broadcast.TRACK_CHANGED");
			intentFilter.addAction("fr.eldedex.corancomplet.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio70524$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("fr.eldedex.corancomplet.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio70524$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"fr.eldedex.corancomplet.Audio70524.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("fr.eldedex.corancomplet.Audio70524.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter
					.addAction("fr.eldedex.corancomplet.Audio70524.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("fr.eldedex.corancomplet.Audio70524.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter
					.addAction("fr.eldedex.corancomplet.Audio70524.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio70524$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// The seek bar is refreshed once on start; if the service is not yet bound it stays
		// disabled until the connection updates it.
		updateSeekBar();
	}

	/**
	 * Activity not visible anymore.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Save the current playlist to file in a background thread if
		// needed.
		if (playlistExpandable && !Audio70524_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// Cancel the running background task
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Disconnect from the audio service if bound
		if (serviceBound) {
			unbindService(serviceConnection);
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

		// The cached views are dropped so they are looked up again after restart.
		trackTitleView = null;
		seekBar = null;

		// Hide the refresh progress in the action bar
		hideRefreshProgress();

		ActivityLifecycleHelper.onStop(this);
	}

	/**
	 * Called when user leaves the app.
	 */
	@Override
	protected void onUserLeaveHint() {
	}

}
