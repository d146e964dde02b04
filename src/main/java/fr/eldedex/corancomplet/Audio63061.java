/*
 * Shows a playlist of audio tracks with player controls and drives playback through a bound
 * AudioService. Downloads and cached files go through AudioCacheService. The playlist is either
 * built directly from resource arrays or loaded and expanded by the Audio63061_PlaylistManager
 * service, which answers with broadcasts to PlaylistManagerReceiver. The result lands in the
 * playlist field, is handed to the audio service by syncServicePlaylist and is bound to the list
 * by setupList. Service events arrive as broadcasts on AudioServiceReceiver and update the seek
 * bar, buttons, title and time ticker. Shuffle and repeat modes persist in the
 * "fr.eldedex.corancomplet.AudioActivity" preferences. The service binding and all three receivers
 * are set up in onStart and released in onStop, so broadcasts only reach this screen while it is
 * started.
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

public class Audio63061 extends SherlockListActivity implements View.OnClickListener {
	private final static int ABOUT_DIALOG_ID = 0;
	private final static int TRACK_INFO_DIALOG_ID = 2;
	private final static int GETTING_TRACK_INFO_DIALOG_ID = 3;
	static boolean enabled = true;
	private static HomeUpChecker themeHelper = new HomeUpChecker();
	/**
	 * -1 means the section is not resolved yet; onCreate fills it from
	 * ActionBarHelper.findSectionId and it is reused for theming and for the fallback share text.
	 */
	int themeId = -1;
	/**
	 * Reassigned from PodcastPreferences on every onStart; STREAM is only the value before the
	 * first start.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Play and pause buttons are looked up lazily and cached; the lookup is retried on each use
	 * while they are still null.
	 */
	private ImageButton playButton = null;
	private ImageButton pauseButton = null;
	private Toast toast = null;
	/**
	 * Cleared in onStop after unbinding; onStart binds only when both this flag and serviceBinding
	 * are false, so a start that is already in progress is not repeated.
	 */
	boolean serviceBound = false;
	/**
	 * Set just before bindService is called and reset only in onStop.
	 */
	private boolean serviceBinding = false;
	/**
	 * These flags gate both the context-menu entries that are offered and the handlers that act on
	 * them, plus the share action in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean timeHidden = false;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	Playlist playlist;
	CacheStore cacheStore;
	private ImageView backgroundImage;
	SeekBar seekBar;
	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	private View trackInfoView;
	/**
	 * Text shown by the track-info dialog; written into the saved state bundle and read back in
	 * onCreate, so an open dialog keeps its content across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched: set from the context menu, read by onPrepareDialog to pick
	 * a fetch task, and parcelled into the saved state while non-null.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Scroll offset of the track-info dialog, captured in onSaveInstanceState and restored after
	 * recreation.
	 */
	int trackInfoScrollY;
	private final Handler handler = new Handler();
	/**
	 * Cancelled and dropped in onStop when set.
	 */
	private CacheSyncTask4 loadTask;
	/**
	 * Fetch task for the info dialog currently running; onDestroy cancels it so no result arrives
	 * after the screen is gone.
	 */
	TrackLoadTask infoTask;
	/**
	 * Display rotation captured at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	/**
	 * Set by onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfiguration;
	/**
	 * Decides whether the playlist comes from the manager service (true) or is built in place
	 * (false); kept in the saved state so a recreated screen knows without recomputing.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next setupList may start track 0 on the service; onCreate resets it to false.
	 */
	boolean listNeedsRefresh;
	AudioService audioService;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	/**
	 * Both connection objects receive this activity; playerConnection is also reused for
	 * unbindService in onStop, so it must stay the same instance.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection3(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection6(this);

	/**
	 * Started while the player is paused and stopped in every other state; see
	 * AudioServiceReceiver and PlaylistManagerReceiver.
	 */
	Ticker ticker = new Ticker(new BlinkRunnable2(this));

	/**
	 * Posted on the seek bar one second after updateSeekBar finds the service playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable3(this);

	/**
	 * List view scroll state taken in onSaveInstanceState and applied once in onResume, then
	 * cleared.
	 */
	private Parcelable listState;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and stays null when that item is
	 * removed from the menu.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * A spinner request made before the refresh item existed; onCreateOptionsMenu replays it and
	 * it survives recreation through the saved state.
	 */
	private boolean showProgressWhenReady;
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to each list position to turn it into a playlist index, both for clicks and for
	 * context-menu items.
	 */
	private int listOffset;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; the Stopped
	 * handling compares it with the no_track string.
	 */
	String statusText;

	/**
	 * Formats "title (album, artist, year)" with the empty parts and their commas left out, then
	 * appends the URI when it is shareable. For title "T", no album, artist "A", year "Y" the text
	 * is "T (A, Y)". Without a title only the URI is used, and with neither an empty string is
	 * wrapped in listening_to.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String ret = "";

		if (item != null) {
			String track = item.getTitle();

			if ((track != null) && (track.length() > 0)) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);

				if (hasAlbum || hasArtist || hasYear) {
					track += " (";

					if (hasAlbum) {
						track += album;

						if (hasArtist) {
							track += ", " + artist;
						}

						if (hasYear) {
							track += ", " + year;
						}
					} else if (hasArtist) {
						track += artist;

						if (hasYear) {
							track += ", " + year;
						}
					} else if (hasYear) {
						track += year;
					}

					track += ")";
				}

				// The space is added only to separate the URI from a title that is already
				// present.
				if (item.hasShareableUri()) {
					if (track.length() > 0) {
						track += " ";
					}

					track += item.getUri();
				}

				ret = track;
			} else {
				// An item without a title falls back to its URI alone; album, artist and year are
				// not used in that case.
				String file = item.getUri();

				if ((file != null) && (file.length() > 0)) {
					ret = item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, ret);
	}

	/**
	 * A missing TelephonyManager counts as having telephony, so the ringtone option is not hidden
	 * just because the service could not be obtained.
	 */
	private boolean hasTelephony() {
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return (mgr == null) || (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Picks the share text in three steps: the service's now-playing text plus a shareable URI
	 * when the service has a track; otherwise the text built from the playlist's current item;
	 * otherwise listening_to with the section title. Some text is produced in every case.
	 */
	private Intent createShareIntent() {
		String trackName = "";

		if ((audioService != null) && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();

			// The no_track placeholder is skipped so the share does not announce a track that is
			// not there.
			if ((nowPlaying != null) && (nowPlaying.length() > 0) && !nowPlaying.equals(getString(R.string.no_track))) {
				trackName = getString(R.string.listening_to, nowPlaying);
			}

			AudioItem item = audioService.getCurrentItem();

			if ((item != null) && item.hasShareableUri()) {
				if (trackName.length() > 0) {
					trackName += " ";
				}

				trackName += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			trackName = buildNowPlayingText(playlist.getCurrentItem());
		}

		if (trackName.length() == 0) {
			trackName = getString(R.string.listening_to, ActionBarHelper.getSectionTitle(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackName);

		return intent;
	}

	/**
	 * The refresh menu item may not exist yet while the options menu is still being built. In that
	 * case the request is remembered and replayed in onCreateOptionsMenu.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgressWhenReady = false;
		} else {
			showProgressWhenReady = true;
		}
	}

	/**
	 * Also clears the pending flag, so a menu that is rebuilt later does not bring the spinner
	 * back.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		showProgressWhenReady = false;
	}

	/**
	 * Pause is shown only when the service is playing and its playlist is this screen's; playback
	 * of another playlist leaves the play button visible here.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean playing = isPlaying && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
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

	/**
	 * The seek bar is looked up again on each call because onStop clears the field. The bar is
	 * enabled only while the service holds this screen's playlist, and a position or duration of
	 * -1 is shown as 0:00.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// trackTitleView is nulled by playTrack and onStop, so the title is rewritten
					// once after a new track or a restart, not on every refresh.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int curPos = audioService.getPosition();

					if (curPos != -1) {
						seekBar.setProgress(curPos);
						setCurrentTime(TimeFormatter.format(curPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int totalTime = audioService.getDuration();

					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						// Scheduled only while playing; a paused or prepared track gets a single
						// static refresh.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A fresh listener is attached on each refresh that reaches this point.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Creates the adapter on first use and otherwise only swaps its playlist, so the list view
	 * keeps its adapter instance. The scroll position saved by savePosition is then restored from
	 * the activity-private preferences.
	 */
	private void setupList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio63061));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				final int idx = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(idx, top);
			}

			// One-shot auto start: with listNeedsRefresh set, track 0 is played when the service
			// is stopped, or active on a different playlist; the flag is cleared afterwards so
			// later setups do not restart playback.
			if (listNeedsRefresh && (playlist != null) && (audioService != null)) {
				boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isStopped()
						|| (audioService.isActive() && !isSame)) {
					playTrack(0);
				}

				listNeedsRefresh = false;
			}
		}
	}

	// Hands the freshly loaded playlist to the audio service, keeping the service's current track and state.
	private void syncServicePlaylist(Playlist newPlaylist) {
		// When the service has no playlist, the new one is handed over directly without copying
		// index or state.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist audioServicePlaylist = audioService.getPlaylist();

			if (audioServicePlaylist != null) {
				Playlist.checkState();

				// Nothing is adjusted when the service already holds the very object in the field;
				// callers assign the new playlist to that field first, so for them this check
				// compares the service's playlist with newPlaylist.
				if (!audioServicePlaylist.isIdentical(playlist)) {
					// A service playing a different playlist keeps it; returning here leaves the
					// service untouched.
					if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// The service's cursor is reused as-is only when the item at that index is
					// still the service's current item. Otherwise the current item is searched in
					// the new playlist, first by item and then by URI. For example, a track at
					// index 5 that moved to 7 after reloading ends up at 7.
					int pos = audioServicePlaylist.getCurrentIndex();

					if ((pos == -1)
							|| !AudioItem.isSame(audioServicePlaylist.getItem(pos), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();

						if (current != null) {
							pos = newPlaylist.indexOf(current);

							if (pos == -1) {
								pos = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							pos = -1;
						}
					}

					// An index of -1 or out of range leaves the new playlist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(pos)) {
						newPlaylist.setCurrentIndex(pos);
					}
				}

				// Copies the player state so the rows of the new playlist reflect what the service
				// is doing.
				newPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Every mode other than SHUFFLE shows the "off" icon.
	 */
	void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);

		if (indicator != null) {
			switch (playlistMode) {
			case SEQUENTIAL: {
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}

			case SHUFFLE: {
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			}

			default: {
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
			}
		}
	}

	/**
	 * Applies the mode to this screen's playlist and to the service's playlist, updates the
	 * indicator and persists the mode name. The text is shown only when non-empty, so the menu
	 * callers pass null for no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);

			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist audioServicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;

		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(mode);

			if (mode == PlaylistMode.SHUFFLE) {
				// The service's copy is shuffled only when its order differs from the playlist
				// just shuffled above; with no activity playlist it always counts as different.
				boolean sameOrder = (playlist != null) ? audioServicePlaylist.hasSameOrder(playlist) : false;

				if (!sameOrder) {
					audioServicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		// Same preferences file and key that getPlaylistMode reads; commit writes synchronously,
		// so an immediate read sees the new mode.
		SharedPreferences prefs = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

		if (indicator != null) {
			switch (repeatMode) {
			case OFF: {
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}

			case ONE_TRACK: {
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			}

			case ALL_TRACKS: {
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			}

			default: {
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
			}
		}
	}

	/**
	 * Repeat mode goes to the service and the playlist independently, so either may be missing;
	 * the indicator and stored preference are updated regardless.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}

	/**
	 * A single Toast is created lazily with empty text and then reused, only its text being
	 * replaced on each call.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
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
	 * The index is a playlist index and the list adapter must already exist, since the item is
	 * read from it. The playlist is handed to the service, auto-resume is turned off, and a play
	 * request carrying TRACK_INDEX is sent. The service is bound if needed; otherwise the seek bar
	 * is refreshed right away.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(index);

		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());

			intent.putExtra("fr.eldedex.corancomplet.extra.TRACK_INDEX",
					index);

			startService(intent);
			// Clearing the cached view makes the next updateSeekBar write the new track's title.
			trackTitleView = null;

			// When not bound yet, the seek bar refresh waits for the connection callback instead
			// of running now.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, playerConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	private void setTotalTime(final String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * statusText is stored before the view lookup, so the text survives in the saved state even
	 * when the title view does not exist.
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
	 * The playlist travels to the manager through its static current-playlist slot, which must be
	 * set before the SAVE request starts; the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"fr.eldedex.corancomplet.Audio63061.PlaylistManager.action.SAVE",
				null, this, Audio63061_PlaylistManager.class);

		intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME",
				"Audio63061_playlist.json");

		Audio63061_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Builds an empty playlist carrying only id, modes and owner, and lets the manager fill it
	 * from the four resource arrays, saving it afterwards. The spinner stays up until
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"fr.eldedex.corancomplet.Audio63061.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio63061_PlaylistManager.class);

		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist pl = expander.setId("Audio63061/playlist_391880_62321_63061")
				.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();

		// If the builder fails the user is told, and the list is set up with whatever playlist the
		// field already holds.
		if (pl != null) {
			Audio63061_PlaylistManager.setCurrentPlaylist(pl);
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio63061_track_files);
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio63061_track_titles);
			intent.putExtra(
					"fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio63061_track_descriptions);
			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio63061_track_types);

			intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME",
					"Audio63061_playlist.json");
			intent.putExtra(
					"fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);

			startService(intent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupList(getListView());
		}
	}

	/**
	 * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the receiver turns the
	 * latter into an expansion request.
	 */
	private void loadPlaylist(long maxFileAge) {
		Intent intent = new Intent(
				"fr.eldedex.corancomplet.Audio63061.PlaylistManager.action.LOAD",
				null, this, Audio63061_PlaylistManager.class);

		intent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME",
				"Audio63061_playlist.json");
		intent.putExtra(
				"fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxFileAge);
		startService(intent);
	}

	/**
	 * The stored name wins, with OFF as its default; the playlist, service and OFF fallbacks apply
	 * only when no preferences object is returned. A stored name that is not a RepeatMode constant
	 * makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			String rm = prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name());

			repeatMode = RepeatMode.valueOf(rm);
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
	 * Same lookup order as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			String pm = prefs.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name());

			playlistMode = PlaylistMode.valueOf(pm);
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
	 * Stores the first visible row and its pixel offset, such as index 12 with top -30, so
	 * setupList can restore a partly scrolled row exactly. These go to the activity-private
	 * preferences, not the shared mode file.
	 */
	private void savePosition() {
		final int idx = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		final int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt("listIndex", idx);
				editor.putInt("listTop", top);

				// Player state and current track are written only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Identity test that gates most UI updates: true only when the service is present and playing
	 * a playlist that isSamePlaylist accepts as this one.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null)
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	// Whether a cached copy of the given track exists on disk.
	boolean isCached(String uri) {
		// Returns false without a bound cache service or without a URI, whatever is on disk.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Only the three RingtoneManager types have names; any other value throws.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String name;

		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE: {
			name = getString(R.string.ringtone);
		}
			break;

		case RingtoneManager.TYPE_NOTIFICATION: {
			name = getString(R.string.notification_sound);
		}
			break;

		case RingtoneManager.TYPE_ALARM: {
			name = getString(R.string.alarm_sound);
		}
			break;

		default: {
			throw new IllegalArgumentException("Invalid type: "
					+ ringtoneType);
		}
		}

		return name;
	}

	/**
	 * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
	 * and a phone for the plain ringtone type; each failure shows its own toast. On success
	 * SetRingtoneService receives the item, the playlist's folder and the type.
	 */
	private void setAsRingtone(final int index, final int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = (playlist.isValidIndex(index)) ? playlist.getItem(index)
						: null;

				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						if (hasTelephony()
								|| (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra(
									"fr.eldedex.corancomplet.SetRingtoneService.AUDIO_ITEM",
									item);
							intent.putExtra(
									"fr.eldedex.corancomplet.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	// ============================================================================================
	// Inner Classes
	// ============================================================================================

	public class AudioServiceReceiver extends BroadcastReceiver {
		final Audio63061 activity;

		public AudioServiceReceiver(Audio63061 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (isPlayingPlaylist()) {
				if ("fr.eldedex.corancomplet.broadcast.STATE_CHANGED".equals(action)) {
					String playerState = intent
							.getStringExtra("fr.eldedex.corancomplet.extra.STATE");

					intent.getIntExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);

					// The STATE extra must hold a PlayerState name; a missing or unknown name
					// makes valueOf throw.
					switch (PlayerState.valueOf(playerState)) {
					case Playing: {
						// updateSeekBar also schedules the periodic progress update while playing.
						updateSeekBar();
						updatePlayPauseButtons(true);

						if ((ticker != null)
								&& (currentTimeView != null)) {
							ticker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					}

					// The title comes from the service at this point, and the time and bar are
					// reset for the new track.
					case Preparing: {
						if (audioService != null) {
							activity.setTrackTitle(audioService
									.getNowPlayingText());
						}

						updatePlayPauseButtons(true);
						if ((ticker != null)
								&& (currentTimeView != null)) {
							ticker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}

						if (seekBar != null) {
							seekBar.setProgress(0);
						}

						setCurrentTime("0:00");
						break;
					}

					case Paused: {
						updatePlayPauseButtons(false);

						if (ticker != null) {
							// While paused, ticker is started and the other states stop
							// it. The current-time view is made visible again whenever it is
							// stopped.
							ticker.start();
						}
						break;
					}

					// The bar is looked up here as well because the field may have been cleared in
					// onStop.
					case Stopped: {
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}

						if (seekBar != null) {
							seekBar.setProgress(0);
						}

						setCurrentTime("0:00");
						updatePlayPauseButtons(false);

						if ((ticker != null)
								&& (currentTimeView != null)) {
							ticker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}

						// Stopping clears a track or error title, but a showing no_track
						// placeholder is kept.
						if ((statusText != null)
								&& !statusText
								.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					}
					}

					// Redraws the rows so their state markers follow the new player state.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED"
						.equals(action)) {
					if (seekBar != null) {
						int pos = intent.getIntExtra(
								"fr.eldedex.corancomplet.extra.SEEK_POSITION", 0);

						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					}
				} else if ("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					String trackTitle = intent
							.getStringExtra("fr.eldedex.corancomplet.extra.NOW_PLAYING_TEXT");

					// An empty text becomes the no_track placeholder. A real title arriving while
					// the player is stopped is blanked, unless the title currently shown is
					// already the placeholder.
					if ((trackTitle == null) || (trackTitle.length() == 0)) {
						trackTitle = getString(R.string.no_track);
					} else if ((audioService != null)
							&& (audioService.getState() == PlayerState.Stopped)
							&& (statusText != null)
							&& !statusText
							.equals(getString(R.string.no_track))) {
						trackTitle = "";
					}

					setTrackTitle(trackTitle);
				} else if ("fr.eldedex.corancomplet.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("fr.eldedex.corancomplet.broadcast.ERROR".equals(action)) {
					// Errors take the place of the track title.
					String error = intent
							.getStringExtra("fr.eldedex.corancomplet.extra.ERROR_MESSAGE");
					if (error != null) {
						setTrackTitle(error);
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio63061 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache events need no handling on this screen.
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio63061 activity;

		public SetRingtoneReceiver(Audio63061 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("fr.eldedex.corancomplet.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Receives the load, expand, save and error results from the playlist manager and installs a
	 * new playlist into the screen and, where appropriate, the service.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio63061 activity;

		public PlaylistManagerReceiver(Audio63061 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("fr.eldedex.corancomplet.Audio63061.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// shouldPlay is computed before the field is replaced, so it compares the
				// service's playlist with the old playlist; it is true only with a service that
				// has no playlist or already plays this screen's.
				boolean shouldPlay = false;

				if (audioService != null) {
					Playlist currentPlaylist = audioService.getPlaylist();
					shouldPlay = (currentPlaylist == null)
							|| currentPlaylist.isSamePlaylist(playlist);
				}

				// The stored modes overwrite whatever modes the loaded playlist carried.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode shuffleMode = activity.getPlaylistMode();
				Playlist pm = Audio63061_PlaylistManager.getCurrentPlaylist();

				if (pm != null) {
					activity.playlist = pm;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(shuffleMode);

					activity.syncServicePlaylist(activity.playlist);

					activity.setupList(activity.getListView());
					activity.updateShuffleIndicator(activity
							.getPlaylistMode());
					activity.updateRepeatIndicator(activity
							.getRepeatMode());
					// Saved right after loading so the file matches the modes just applied.
					activity.savePlaylist();

					if (shouldPlay) {
						// audioService is non-null here because shouldPlay can only be true when
						// it was non-null above.
						activity.audioService
								.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}

					activity.updateSeekBar();

					// After a reload a paused player gets its ticker restarted, since the new
					// setup does not go through the Paused broadcast.
					if (activity.audioService != null) {
						if (activity.isPlayingPlaylist()) {
							if (activity.audioService
									.getState() == PlayerState.Paused) {
								if (activity.ticker != null) {
									activity.ticker.start();
								}
							}
						}
					}
				}
			} else if ("fr.eldedex.corancomplet.Audio63061.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No usable saved playlist, so it is rebuilt from the resource arrays.
				activity.expandPlaylist();
			} else if ("fr.eldedex.corancomplet.Audio63061.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean shouldPlay = false;

				if (audioService != null) {
					Playlist currentPlaylist = audioService.getPlaylist();
					shouldPlay = (currentPlaylist == null)
							|| currentPlaylist.isSamePlaylist(playlist);
				}

				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode shuffleMode = activity.getPlaylistMode();
				// Same installation as for a loaded playlist but without saving here, since the
				// expansion was requested with SAVE_AFTER_EXPANDING.
				Playlist pm = Audio63061_PlaylistManager.getCurrentPlaylist();

				if (pm != null) {
					activity.playlist = pm;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(shuffleMode);

					activity.syncServicePlaylist(activity.playlist);

					activity.setupList(activity.getListView());
					activity.updateShuffleIndicator(activity
							.getPlaylistMode());
					activity.updateRepeatIndicator(activity
							.getRepeatMode());

					if (shouldPlay) {
						activity.audioService
								.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}
				}

				// Hidden even when no playlist came back, so the spinner does not stay up.
				activity.hideProgressIndicator();
			} else if ("fr.eldedex.corancomplet.Audio63061.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("fr.eldedex.corancomplet.Audio63061.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only ERROR_EXPANDING is acted on; the status extra must name a PlaylistStatus
				// constant or valueOf throws.
				String statusText = intent
						.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.STATUS");

				if (statusText != null) {
					PlaylistStatus status = PlaylistStatus
							.valueOf(statusText);

					switch (status) {
					case ERROR_EXPANDING: {
						activity.hideProgressIndicator();
						break;
					}
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before super, which finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			// Play hands this screen's playlist to the service and plays its current index, or
			// index 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();

					Intent intent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());

					int index = (playlist != null) ? playlist.getCurrentIndex()
							: 0;

					intent.putExtra("fr.eldedex.corancomplet.extra.TRACK_INDEX", index);
					intent.putExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);

					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());

					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());

					startService(intent);
				}
			} else if (id == R.id.prev) {
				// With the service on this playlist the request goes to the service; otherwise
				// only the local cursor moves and the list is redrawn, without starting playback.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(), null, this,
							audioService.getClass());

					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getNextAction(), null, this,
							audioService.getClass());

					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The shuffle box toggles between the two modes, and the repeat box cycles OFF to
				// ONE_TRACK to ALL_TRACKS and back to OFF, each with a toast.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();

				switch (repeatMode) {
				case OFF: {
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				}

				case ONE_TRACK: {
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				}

				case ALL_TRACKS: {
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				}
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = true;
		int index = item.getItemId();

		if (index != AdapterView.INVALID_POSITION) {
			index += listOffset;

			switch (item.getGroupId()) {
			case 1: // Set Ringtone...
			{
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}

			case 2: // Set Notification...
			{
				if (notificationEnabled) {
					setAsRingtone(index,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}

			case 3: // Set Alarm Sound...
			{
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			}

			case 4: // Share Song
			{
				if (shareEnabled) {
					Intent intent = null;

					if (playlist != null) {
						// Shares the selected row's text, not the track that is currently playing.
						AudioItem selectedItem = playlist
								.getItem(index);

						if (selectedItem != null) {
							String trackName = buildNowPlayingText(selectedItem);

							if (trackName.length() == 0) {
								trackName = getString(R.string.listening_to, ActionBarHelper.getSectionTitle(this, themeId));
							}

							intent = new Intent(
									Intent.ACTION_SEND);

							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT,
									trackName);

						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			}

			case 6: // Get Track Info
			{
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);

					if (selectedItem != null) {
						selectedItem.getType().isLiveStream();

						// The fetch is started by onPrepareDialog for the progress dialog, which
						// reads this field.
						pendingTrackInfoItem = selectedItem;
						showDialog(GETTING_TRACK_INFO_DIALOG_ID);
					}
				}
				break;
			}

			case 11: // Download track and play it
			{
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);

					// Only cacheable, non-live items are downloaded. The bound service is called
					// directly; otherwise the request goes out as a DOWNLOAD intent with the same
					// autoplay flag.
					if ((selectedItem != null) && selectedItem.isCacheable()
							&& !selectedItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(
									selectedItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);

							intent.putExtra(
									"fr.eldedex.corancomplet.extra.FROM_URI",
									selectedItem.getUri());
							intent.putExtra(
									"fr.eldedex.corancomplet.extra.AUTOPLAY",
									true);

							startService(intent);
						}
					}
				}
				break;
			}

			case 12: // Download track
			{
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);

					if ((selectedItem != null) && selectedItem.isCacheable()
							&& !selectedItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(
									selectedItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);

							intent.putExtra(
									"fr.eldedex.corancomplet.extra.FROM_URI",
									selectedItem.getUri());
							intent.putExtra(
									"fr.eldedex.corancomplet.extra.AUTOPLAY",
									false);

							startService(intent);
						}
					}
				}
				break;
			}

			case 13:
			{
				// Cancelling needs the bound cache service; there is no intent fallback here.
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem selectedItem = playlist.getItem(index);

					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			}

			case 14: // Play track
			{
				playTrack(index);
				break;
			}

			case 15: // Play track
			{
				playTrack(index);
				break;
			}

			case 16: // Pause track
			{
				if (audioService != null) {
					// Pause and stop act only when the row is the service's current track on this
					// screen's playlist; other rows are ignored.
					boolean isCurrent = playlist != null ? playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index) : false;

					if (isCurrent) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);

						Intent intent = new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass());

						startService(intent);
					}
				}

				break;
			}

			case 17: // Stop track
			{
				if (audioService != null) {
					boolean isCurrent = playlist != null ? playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index) : false;

					if (isCurrent) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);

						Intent intent = new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass());

						startService(intent);
					}
				}

				break;
			}

			case 18:
			{
				// seekTo(0) is applied only when the row is the current track; the cached progress
				// is reset for any row when the cache service is bound.
				if ((audioService != null) && (playlist != null)) {
					boolean isCurrent = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);

					if (isCurrent) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
					}

					boolean notify = false;

					// For the current track, playback is rewound to 0 before the cached progress is
					// reset. The list redraws whenever a reset was requested.
					if (isCurrent) {
						notify = true;

						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getUriAt(index), 0);
						}
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUriAt(index), 0);
						notify = true;
					}

					if (notify) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				break;
			}

			case 19: // Delete cached track
			{
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);

					if (selectedItem != null) {
						// Deletion falls back to a DELETE intent when the cache service is not
						// bound.
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(selectedItem.getUri());
						} else {
							Intent intent = new Intent(
									"fr.eldedex.corancomplet.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);

							intent.putExtra(
									"fr.eldedex.corancomplet.extra.FROM_URI",
									selectedItem.getUri());
							startService(intent);
						}
					}
				}

				break;
			}

			default: {
				processed = super.onContextItemSelected(item);
				break;
			}
			}
		} else {
			processed = super.onContextItemSelected(item);
		}

		return processed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Initialize the music player controls
		ViewStub playerControls = (ViewStub) findViewById(R.id.music_controls);
		if (playerControls != null) {
			playerControls.setLayoutResource(R.layout.music_controls);
			// Passing View.NO_ID keeps the ids from the music_controls layout on the inflated
			// root instead of replacing them with the stub's id.
			playerControls.setInflatedId(View.NO_ID);
			View controls = playerControls.inflate();

			if (controls == null) {
				playerControls.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) controls
						.findViewById(R.id.track_title);

				if (trackTitle != null) {
					try {
						// A colour that fails to parse leaves the default text colour.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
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

		View button = findViewById(R.id.indicator_shuffle_box);

		if (button != null) {
			button.setOnClickListener(this);
		}

		button = findViewById(R.id.indicator_repeat_box);

		if (button != null) {
			button.setOnClickListener(this);
		}

		// Resolved only once, since a value other than -1 is kept.
		if (themeId == -1) {
			themeId = ActionBarHelper.findSectionId(this);
		}

		ActionBar bar = getSupportActionBar();

		if (bar != null) {
			ActionBarHelper.setupActionBar(bar,
					false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, bar, themeId);
		}

		ListView listView = getListView();

		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio63061_background_image);
		}

		boolean gettingTrackInfo = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A parcelled pending track-info item means the activity was recreated mid-request.
			// That flag later forces the playlist load below to use a maximum age of 0
			// instead of 24 h.
			gettingTrackInfo = pendingTrackInfoItem != null;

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

			showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		listNeedsRefresh = false;

		// A load or expansion still running, for example across rotation, is not restarted; its
		// broadcast will deliver the playlist, and only the spinner is restored.
		if (!Audio63061_PlaylistManager
				.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(
					this, R.array.Audio63061_track_types,
					R.array.Audio63061_track_files);

			// Expandable playlists are loaded asynchronously; the maximum age is dropped to 0
			// while track info is showing or pending.
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(((!showingTrackInfo) && !gettingTrackInfo) ? 86400000
						: 0);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);

				// Non-expandable playlists are built synchronously from the four resource arrays
				// and shown at once.
				playlist = expander
						.setId("Audio63061/playlist_391880_62321_63061")
						.setTracks(this, R.array.Audio63061_track_files,
								R.array.Audio63061_track_titles,
								R.array.Audio63061_track_descriptions,
								R.array.Audio63061_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();

				setupList(listView);
			}
		} else {
			// Without saved state the flags are recomputed; with saved state they keep the
			// restored values.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this, R.array.Audio63061_track_types,
						R.array.Audio63061_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio63061_PlaylistManager
					.isExpanding(this)) {
				showProgressIndicator();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		AppStartup.run(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case ABOUT_DIALOG_ID: {
			dialog = AboutDialog.createAboutDialog(this);
			break;
		}

		case TRACK_INFO_DIALOG_ID: {
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
					.setOnCancelListener(new DialogCancelListener3(this));

			dialog = dialogBuilder.create();
			break;
		}

		case GETTING_TRACK_INFO_DIALOG_ID: {
			ProgressDialog progressDialog = new ProgressDialog(this);

			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelListener2(this));
			break;
		}

		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);

			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();

				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists, and a spinner requested earlier
		// is replayed now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (showProgressWhenReady) {
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;

		if ((playlist != null) && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry is offered only on devices with telephony; notification and alarm
			// do not need it.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, info.position, 0,	R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}



	@Override
	protected void onDestroy() {
		// Cancels the info fetch and drops references to the service and the background image
		// drawables so they are not held after destruction.
		ActivityLifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService audioService = this.audioService;

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingTrackInfoItem = null;
		this.audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;

		// Negative indexes are skipped; the default click handling runs in either case.
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());

				startService(intent);
			}
			handled = true;
			break;
		}

		case R.id.refresh: {
			// The scroll position is saved first so setupList restores it once the expanded
			// playlist arrives.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		}

		case R.id.share: {
			startActivity(createShareIntent());
			handled = true;
			break;
		}

		// The shuffle items leave handled false, so they are also offered to ActionBarHelper and
		// super.
		case R.id.shuffle_mode_on: {
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		}

		case R.id.shuffle_mode_off: {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		}

		// Repeat items count as handled only when a playlist exists.
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}

		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}

		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}

		case R.id.goto_current_track: {
			if (playlist != null) {
				AudioService service = audioService;
			}

			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

			handled = true;
			break;
		}

		default: {
			break;
		}
		}

		return handled || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();

		// Runs after super; the scroll position is persisted on every pause.
		savePosition();
		retainingConfiguration = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG_ID) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView text = null;

				text = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (text != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = null;
				View line = null;
				TextView textView = null;

				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);

				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// The scroll restore is posted, so it runs on the UI thread after this
							// preparation returns.
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG_ID) {
			// For the progress dialog, the fetch task is chosen by the item: a live stream gets
			// StreamInfoTask, a bundled asset gets MetadataExtractTask on its file descriptor, and
			// anything else gets RemoteInfoTask with the URI.
			AudioItem item = pendingTrackInfoItem;

			if (item != null) {
				if (item.getType().isLiveStream()) {
					pendingTrackInfoItem = item;

					StreamInfoListener l = new StreamInfoCallback3(this, item);

					StreamInfoTask task = new StreamInfoTask(l);
					infoTask = task;
					task.execute(item.getUri());
				} else {
					pendingTrackInfoItem = item;

					MetadataListener l = new TrackInfoCallback(this,
							item);

					if (item.isAsset()) {
						MetadataExtractTask task = new MetadataExtractTask(l);

						infoTask = task;

						try {
							String trackFile = item.getUri();
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							// The asset path joins folder and file, for example "audio" and
							// "t1.mp3" give "audio/t1.mp3"; a null or empty folder leaves just the
							// file name.
							String assetPath = ((audioFolder != null)
									&& !"".equals(audioFolder)) ? audioFolder
									+ "/" + trackFile : trackFile;
							AssetFileDescriptor assetFd = getAssets().openFd(assetPath);
							task.execute(assetFd);
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;

							pendingTrackInfoItem = null;

							// On failure the pending request is cleared and the title and description
							// are shown through a posted runnable rather than from inside onPrepareDialog.
							if (handler != null) {
								handler.post(new ShowTrackDialogRunnable(this, item));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(l);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			} else if (handler != null) {
				// No pending item means there is nothing to fetch, so the error runnable is
				// posted.
				handler.post(new TrackInfoErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);

		if (shuffleModeMenu != null) {
			SubMenu menu2 = shuffleModeMenu.getSubMenu();

			if (menu2 != null) {
				boolean off = getPlaylistMode() == PlaylistMode.SEQUENTIAL;
				MenuItem item = menu2.findItem(off ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);

		if (repeatModeMenu != null) {
			SubMenu menu2 = repeatModeMenu.getSubMenu();

			if (menu2 != null) {
				RepeatMode repeatMode = getRepeatMode();
				int itemId = R.id.repeat_mode_off;

				switch (repeatMode) {
				case OFF: {
					itemId = R.id.repeat_mode_off;
					break;
				}

				case ONE_TRACK: {
					itemId = R.id.repeat_mode_single;
					break;
				}

				case ALL_TRACKS: {
					itemId = R.id.repeat_mode_all;
					break;
				}

				}

				MenuItem item = menu2.findItem(itemId);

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

		// After a restart an expandable playlist is refreshed: an EXPANDED status triggers a new
		// expansion, SAVED reloads with a one-day age, and other statuses do nothing.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Audio63061_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only captured here; it is applied in onResume.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			// Applied once and then cleared, so later resumes keep the user's scroll position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that this teardown is a configuration change; onPause clears the mark again.
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Written only when set, so onCreate's null check tells whether a track-info request was
		// in flight.
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollViewContainer = trackInfoView.findViewById(R.id.scrollview);

			if (scrollViewContainer != null) {
				// Read live from the dialog so the saved offset matches what the user sees.
				trackInfoScrollY = scrollViewContainer.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady",	showProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable",	playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);

		ActionBar bar = getSupportActionBar();

		ActionBarHelper.updateActionBar(bar,
				themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// Binds with the START action; playTrack may also bind later using a play intent.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			Intent intent = new Intent(
					"fr.eldedex.corancomplet.audio.action.START", null, this,
					AudioService.class);

			intent.putExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null, so repeated starts do not
		// register twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"fr.eldedex.corancomplet.broadcast.STATE_CHANGED");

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

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"fr.eldedex.corancomplet.Audio63061.PlaylistManager.broadcast.PLAYLIST_LOADED");

			filter.addAction("fr.eldedex.corancomplet.Audio63061.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("fr.eldedex.corancomplet.Audio63061.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("fr.eldedex.corancomplet.Audio63061.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("fr.eldedex.corancomplet.Audio63061.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio63061_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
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
		// Clearing the spinner here means onCreate or onCreateOptionsMenu must request it again on
		// return.
		hideProgressIndicator();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
