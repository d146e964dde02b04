/*
 * List screen for one resource-defined audio playlist. It forwards play, pause, stop, track-info
 * and caching requests to AudioService and AudioCacheService, mostly as start intents. The
 * playlist is either built directly from resource arrays or, when expandable, loaded or expanded
 * by Audio48019_PlaylistManager, whose broadcasts reach the playlist receiver, which hands the
 * result to the service through syncServicePlaylist. Service broadcasts come back through the
 * audio service receiver, which calls updateSeekBar, updatePlayPauseButtons, setTrackTitle and
 * setCurrentTime and reads package-visible fields. The receivers and the service binding are set
 * up in onStart and released in onStop, so broadcast handling only happens between those two
 * calls.
 */
package fr.eldedex.corancomplet;

import android.app.Activity;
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
 * Audio list screen: shows the playlist, drives the bound AudioService through start intents, and
 * keeps shuffle and repeat choices in shared preferences under
 * "fr.eldedex.corancomplet.AudioActivity".
 */
public class Audio48019
        extends SherlockListActivity
        implements android.view.View.OnClickListener {

    /**
     * Set when the framework asks for a retained non-configuration instance, and cleared again in
     * onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state. It is captured in onSaveInstanceState, read back in
     * onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    /**
     * Added to every list position before that position is used as a playlist index, which maps
     * view rows to data rows. With the default of 0 they match, so row 5 is track 5.
     */
    private int listOffset;
    /**
     * The text last passed to setTrackTitle. It is saved and restored with the instance state, and
     * both receivers compare it with the no_track string before blanking the title.
     */
    String statusText;

    private ImageView backgroundImage;

    Playlist playlist;
    /**
     * Display rotation recorded at the end of onCreate. It stays -1 when no display is found.
     */
    private int lastRotation = -1;
    /**
     * Section id used for action bar theming and for the fallback share text. The value -1 means
     * it has not been looked up yet, and onCreate then asks ActionBarHelper.findSectionId.
     */
    int themeStyle = -1;
    static boolean logEnabled = true;
    private static HomeUpChecker themeHelper = new HomeUpChecker();

    /**
     * Scroll offset of the track-info dialog's scroll view. It is saved with the instance state
     * and restored in onCreate.
     */
    int trackInfoScrollY;

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private final int DIALOG_ABOUT = 0;
    private final int DIALOG_TRACK_INFO = 2;
    private final int DIALOG_GETTING_TRACK_INFO = 3;

    private View trackInfoView;

    private Toast toast = null;

    /**
     * Texts shown by the track-info dialog. onPrepareDialog hides each row whose text is null or
     * empty, and all of them are kept across recreation through the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Whether the track-info dialog is up. onPrepareDialog only fills the dialog while this is
     * true, and when it is restored as true, onCreate loads the saved playlist with a maximum age
     * of 0.
     */
    boolean showingTrackInfo;

    /**
     * The bound playback service. It is null until the connection delivers it and again after
     * onDestroy, so every control checks it before use.
     */
    AudioService audioService;
    /**
     * bound and binding keep onStart from calling bindService twice. binding is raised before each
     * bindService call, and onStop clears both flags, but only when bound is true.
     */
    boolean bound = false;
    private boolean binding = false;
    /**
     * When true, bindListAdapter may start track 0 and then clears it. onCreate resets it to
     * false.
     */
    boolean pendingSync;

    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Whether the playlist comes from the manager rather than straight from resources. It chooses
     * between loading, expanding and saving in onCreate, onRestart and onStop, and it is kept in
     * the instance state.
     */
    private boolean playlistExpandable;

    /**
     * needRefreshAction keeps the refresh item in the options menu. progressWhenReady records a
     * progress request made before that item exists, so that onCreateOptionsMenu can show it
     * later.
     */
    private boolean needRefreshAction;
    private boolean progressWhenReady;
    private MenuItem refreshMenuItem;

    private Audio48019$AudioServiceReceiver audioServiceReceiver;
    private Audio48019$PlaylistManagerReceiver playlistReceiver;

    /**
     * Each flag adds its entry to the row context menu and lets a selection of that entry through.
     * All of them start true, and the ringtone entry additionally needs a phone radio.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share item instead of setting up a
     * ShareActionProvider.
     */
    private boolean shareMenuVisible = true;

    /**
     * Cancelled with interruption and dropped in onStop when it is set.
     */
    private CacheSyncTask3 backgroundTask;
    private Audio48019$SetRingtoneReceiver ringtoneReceiver;

    boolean cacheBound;
    AudioCacheService audioCacheService;

    /**
     * The item whose track info is being fetched. It is set before showDialog so that
     * onPrepareDialog can start the right task. It is saved with the instance state, and it is
     * cleared when the asset cannot be opened and in onDestroy.
     */
    AudioItem pendingTrackItem;
    /**
     * The running track-info task. It is kept so that onDestroy can cancel it.
     */
    TrackLoadTask trackLoadTask;

    /**
     * View references found by id on first use. onStop drops seekBar and trackTitleView, so the
     * next updateSeekBar or setTrackTitle looks them up again.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;

    /**
     * Main-thread handler used to post a fallback result when a track-info task cannot start.
     */
    private final Handler handler = new Handler();

    /**
     * Read again from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * The service receiver starts this when playback pauses and stops it on play, prepare and
     * stop, each time setting the current-time view back to visible.
     */
    Ticker ticker = new Ticker(new VisibilityBlinkRunnable2(this));

    CacheStore cacheStore;

    boolean timeHidden = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Lets ActivityLifecycleHelper see the back press before the default handling, which finishes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }


    /**
     * Dispatches the transport buttons and the shuffle and repeat boxes by view id. Play, pause
     * and stop are sent only while audioService is set. When the service is on another playlist,
     * prev and next move the local playlist cursor instead.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;

        int id = view.getId();

        if (id == R.id.play) {
            if (audioService != null) {
                // The service gets this playlist first so that the TRACK_INDEX extra indexes into
                // the list the user sees.
                audioService.setPlaylist(playlist);

                audioService.syncPlaylist();

                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                // With no playlist, the index falls back to 0.
                int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                playIntent.putExtra("fr.eldedex.corancomplet.extra.TRACK_INDEX", trackIndex);
                playIntent.putExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE", 0);
                startService(playIntent);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                // Only the local cursor moves. notifyDataSetChanged redraws the rows so the new
                // current track shows.
                playlist.moveToPrevious();
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
            // Toggles between the two modes. setShuffleMode shuffles, persists the choice and
            // shows the toast.
            if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                setShuffleMode(PlaylistMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(PlaylistMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            RepeatMode repeatMode = getRepeatMode();
            // Each tap cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to
            // OFF.
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
            }
        }
    }


    /**
     * The item id carries the adapter position set in onCreateContextMenu, and the group id picks
     * the action. onCreateContextMenu adds groups 1 to 4 and 6, while groups 11 to 19 are also
     * handled here. Every recognised group returns true even when its guard skipped the work. An
     * unknown group, or an item id of -1, goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;

        int position = item.getItemId();
        if (position != -1) {
            // "Position" argument to private helper functions
            position += listOffset;
            // Groups 1 to 3 map to the RingtoneManager ringtone, notification and alarm types.
            // setItemAsSound runs the remaining checks.
            if (item.getGroupId() == 1) {
                if (ringtoneEnabled) {
                    setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
            } else if (item.getGroupId() == 2) {
                if (notificationEnabled) {
                    setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
            } else if (item.getGroupId() == 3) {
                if (alarmEnabled) {
                    setItemAsSound(position, RingtoneManager.TYPE_ALARM);
                }
            } else if (item.getGroupId() == 4) {
                // Builds a one-off plain-text ACTION_SEND for the chosen row. When the playlist or
                // the item is missing, a toast is shown and no activity is started.
                if (shareEnabled) {
                    Intent shareIntent;
                    if (playlist != null) {
                        AudioItem shareItem = playlist.getItem(position);
                        if (shareItem != null) {
                            String listeningToText = buildNowPlayingText(shareItem);

                            // If the built text is empty, the section title is shared in its
                            // place.
                            if (listeningToText.length() == 0) {
                                listeningToText = getString(R.string.listening_to,
                                        ActionBarHelper.getSectionTitle(this, themeStyle));
                            }

                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningToText);
                        } else {
                            shareIntent = null;
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        shareIntent = null;
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
            } else if (item.getGroupId() == 6) {
                // This only records the item and opens the progress dialog. onPrepareDialog for
                // DIALOG_GETTING_TRACK_INFO reads pendingTrackItem and starts the task that
                // fetches the info.
                if (playlist != null) {
                    AudioItem trackInfoItem = playlist.getItem(position);
                    if (trackInfoItem != null) {
                        trackInfoItem.getType().isLiveStream();
                        int id = DIALOG_GETTING_TRACK_INFO;
                        pendingTrackItem = trackInfoItem;
                        showDialog(id);
                    }
                }
            } else if (item.getGroupId() == 11) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Caching applies only when isCacheable() holds and the item is not a live stream;
                        // when the cache service is not bound the request goes out as a start
                        // intent.
                        if (audioItem.isCacheable()) {
                            if (!audioItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    // The third argument is true here and false in group 12,
                                    // matching the AUTOPLAY extra that the intent fallback sends.
                                    audioCacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent cachePlayIntent = new Intent(
                                            "fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    cachePlayIntent.putExtra(
                                            "fr.eldedex.corancomplet.extra.FROM_URI",
                                            audioItem.getUri());
                                    cachePlayIntent.putExtra(
                                            "fr.eldedex.corancomplet.extra.AUTOPLAY", true);
                                    startService(cachePlayIntent);
                                }
                            }
                        }
                    }
                }
            } else if (item.getGroupId() == 12) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isCacheable()) {
                            if (!audioItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent cacheIntent = new Intent(
                                            "fr.eldedex.corancomplet.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    cacheIntent.putExtra(
                                            "fr.eldedex.corancomplet.extra.FROM_URI",
                                            audioItem.getUri());
                                    cacheIntent.putExtra(
                                            "fr.eldedex.corancomplet.extra.AUTOPLAY", false);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                }
            } else if (item.getGroupId() == 13) {
                // Cancelling only works through a bound cache service. There is no intent
                // fallback, so an unbound service means nothing happens.
                if (playlist != null &&
                        audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
            } else if (item.getGroupId() == 14) {
                // Groups 14 and 15 both start playback at this position.
                playTrackAt(position);
            } else if (item.getGroupId() == 15) {
                playTrackAt(position);
            } else if (item.getGroupId() == 16) {
                // Pauses only when the service is on this playlist and this row is its current
                // track. Auto-resume is switched off before the pause intent is sent.
                if ((audioService != null) && (playlist != null)) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                    if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
                        audioService.syncPlaylist();

                        audioService.setAutoResume(false);

                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
            } else if (item.getGroupId() == 17) {
                // Same guard and order as group 16, but it sends the stop action.
                if ((audioService != null) && (playlist != null)) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                    if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
                        audioService.syncPlaylist();

                        audioService.setAutoResume(false);

                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
            } else if (item.getGroupId() == 18) {
                // Rewinds a track. The service's current track on this playlist is sought to 0,
                // and when the cache service is bound, the track's stored cache progress is reset
                // to 0, for any row. The list is redrawn only if one of these ran.
                if ((audioService != null) && (playlist != null)) {
                    boolean requestHandled = false;

                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                    if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
                        audioService.syncPlaylist();

                        audioService.setAutoResume(false);

                        audioService.seekTo(0);

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(position), 0);
                        }

                        requestHandled = true;

                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUriAt(position), 0);

                        requestHandled = true;
                    }

                    if (requestHandled) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (item.getGroupId() == 19) {
                // Deletes the cached file, by direct call when the cache service is bound and by a
                // DELETE start intent otherwise.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUri());
                        } else {
                            Intent deleteIntent = new Intent(
                                    "fr.eldedex.corancomplet.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            deleteIntent.putExtra(
                                    "fr.eldedex.corancomplet.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(deleteIntent);
                        }
                    }
                }
            } else {
                return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }


    /**
     * Inflates the controls, wires the click listeners and restores the saved dialog and status
     * state. It then either waits for a manager job already running, asks the manager to load the
     * saved playlist, or builds the playlist from resource arrays and binds it at once. Playback
     * requests need audioService, which is bound later, in onStart.
     */
    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.audio_list);

        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);

            // View.NO_ID keeps the inflated layout's own id, so lookups like R.id.track_title still
            // find it.
            musicControls.setInflatedId(View.NO_ID);
            View controlsContainer = musicControls.inflate();
            if (controlsContainer == null) {
                musicControls.setVisibility(ViewStub.GONE);
            } else {
                TextView trackTitleView = (TextView) controlsContainer
                        .findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // If parsing fails, the layout's own text colour is kept.
                    try {
                        trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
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

        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        ActionBar actionBar;

        // The section is looked up only while themeStyle is still -1.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.findSectionId(this);
        }

        actionBar = getSupportActionBar();

        if (actionBar != null) {


            ActionBarHelper.setupActionBar(actionBar, false, themeHelper
                    .shouldUseHomeAsUp(this, "classic"));

            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView list = getListView();
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(),
                    R.drawable.audio48019_background_image);
        }

        boolean haveTrackInfoItem = false;
        boolean haveTrackInfoShowing = false;
        // Restores what onSaveInstanceState wrote, so the keys here must match the ones used
        // there.
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            haveTrackInfoShowing = showingTrackInfo;

            pendingTrackItem = bundle
                    .getParcelable("GettingTrackInfo");
            haveTrackInfoItem = (pendingTrackItem != null);
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle
                    .getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY",
                    0);

            // Restore the status text

            statusText = bundle.getString("StatusText");
            // Restoring through setTrackTitle also puts the text back on screen.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");

            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }

        pendingSync = false;

        // A load or expansion already running will report through the playlist receiver, so no new
        // request is sent. playlistExpandable is recomputed only on a fresh start, because a saved
        // bundle already carries it.
        if (Audio48019_PlaylistManager.isLoadingOrExpanding(this)) {

            if (bundle == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio48019_track_types,
                        R.array.Audio48019_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Progress is shown only for an expansion. showProgress defers it until the refresh
            // item exists.
            if (Audio48019_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio48019_track_types,
                    R.array.Audio48019_track_files);
            // An expandable playlist is never built here. It arrives later through
            // PLAYLIST_LOADED, or through PLAYLIST_NOT_LOADED, which starts an expansion.
            if (playlistExpandable) {
                needRefreshAction = true;

                // Accept a saved playlist up to a day old, unless track info
                // is being restored

                requestPlaylistLoad((showingTrackInfo || haveTrackInfoItem || haveTrackInfoShowing) ? 0
                        : 3600000L * 24);
            } else {
                // A fixed playlist is built at once from the four resource arrays with the stored
                // shuffle and repeat modes, so the list binds without waiting for the manager.
                playlist = new PlaylistExpander(this)
                        .setId("Audio48019" + '/'
                                + "playlist_391880_62321_48019")
                        .setTracks(this,
                                R.array.Audio48019_track_files,
                                R.array.Audio48019_track_titles,
                                R.array.Audio48019_track_descriptions,
                                R.array.Audio48019_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
                        .build();

                bindListAdapter(list);
            }
        }

        // The hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));


        AppStartup.run(this);


        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        if (display != null) {
            lastRotation = display.getRotation();
        }
    }


    /**
     * Builds the long-press menu for a list row. Each entry's item id is the raw adapter position,
     * and onContextItemSelected adds listOffset to it again. The track-info entry (group 6)
     * appears only when the row has an item, and the ringtone entry also requires a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // True position (in view as understood by ListView)
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Offset position (in data set behind view)
        int handlePosition = adapterMenuInfo.position + listOffset;
        // Rows outside the playlist get no entries at all.
        if (playlist != null && playlist.isValidIndex(handlePosition)) {
            AudioItem audioItem = playlist.getItem(handlePosition);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());

                final int trackInfoMenuId = 6;

                menu.add(trackInfoMenuId, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasPhoneRadio()) {
                menu.add(1, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }

    }


    /**
     * Creates each managed dialog once. The framework calls onPrepareDialog before every showing,
     * and that is where the contents are filled in and the tasks are started.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_ABOUT:
                return AboutDialog.createAboutDialog(this);
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so that onPrepareDialog and onSaveInstanceState can reach its
                // views.
                trackInfoView = inflater.inflate(
                        R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new ClearFlagOnClickListener(this))
                        .setOnCancelListener(new ClearFlagOnCancelListener(this))
                        .create();


            // The cancel listener receives this activity. The fetching task itself is started in
            // onPrepareDialog, not here.
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));

                return progressDialog;
            default:
                break;
        }

        return super.onCreateDialog(id);


    }


    /**
     * Inflates this screen's menu, then the shared default menu. The refresh item is kept only
     * when needRefreshAction is set, and its reference lets showProgress swap in a progress view.
     * A progress request made before the menu existed is applied here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater infl = getSupportMenuInflater();
        infl.inflate(R.menu.audio_list_options_menu, menu);


        if (shareMenuVisible) {
            MenuItem share_button = menu.findItem(R.id.share);
            if (share_button != null) {
                // Set up the ShareActionProvider
                ShareActionProvider actionProvider = (ShareActionProvider) share_button
                        .getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");

                    // The share text is captured now, so it reflects the track playing when the
                    // menu was created.
                    Intent shareIntent = createShareIntent();
                    actionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }


        infl.inflate(R.menu.default_options_menu, menu);


        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressWhenReady) {
                showProgress();
            }
        } else {
            // Without the refresh item, showProgress can only set progressWhenReady.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);


    }


    /**
     * Cancels any pending track-info task and drops the service and background image references.
     * The service binding itself is released earlier, in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        if (trackLoadTask != null) {
            trackLoadTask.cancel(true);
            trackLoadTask = null;
        }

        pendingTrackItem = null;

        audioService = null;

        // Drop heavy resources

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }


    /**
     * A negative offset position is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Offset position (in data set behind view)
        int handlePosition = position + listOffset;

        if (handlePosition >= 0) {
            playTrackAt(handlePosition);
        }

        super.onListItemClick(l, v, position, id);
    }


    /**
     * Handled ids stop further dispatch. Shuffle items fall through to ActionBarHelper and the
     * superclass even after acting, as do repeat items when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean requestHandled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                requestHandled = true;
                break;


            case R.id.refresh:
                // The list position is saved first, because the expanded playlist rebinds the
                // adapter and bindListAdapter restores that position.
                saveListPosition();
                expandPlaylist();
                requestHandled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                requestHandled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    requestHandled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    requestHandled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    requestHandled = true;
                }
                break;
            // Shows the no-current-track toast whether or not a playlist is set.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService sourceService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                requestHandled = true;
                break;
        }

        return requestHandled ||
                ActionBarHelper.handleOptionsItem(this, item)
                ||
                super.onOptionsItemSelected(item);
    }


    /**
     * Saves the scroll position and the current-track state to this activity's private
     * preferences.
     */
    @Override
    protected void onPause() {

        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();

        retainingConfig = false;

    }


    /**
     * For the track-info dialog, it fills in the title and shows or hides the artist, album, year,
     * shoutcast and description rows depending on whether their text is empty. For the progress
     * dialog, it starts the task for pendingTrackItem: stream metadata for live streams,
     * extraction from the asset file for assets, and a remote lookup otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // trackInfoView stays null until onCreateDialog has run once.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView
                        .findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                // Heading, divider and text are toggled together. Rows hidden with GONE take no
                // space in the layout.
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

                View albumHeading = trackInfoView
                        .findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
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
                TextView yearText = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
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

                View shoutcastHeading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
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

                View descriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView
                        .findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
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

                        ScrollView infoScrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (infoScrollView != null) {
                            // Posting defers the scroll to a later turn of the UI loop, after the
                            // text just set has been laid out.
                            ScrollToPositionRunnable2 positionRunnable = new ScrollToPositionRunnable2(this, infoScrollView);
                            infoScrollView.post(positionRunnable);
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
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem trackInfoItem = pendingTrackItem;
            if (trackInfoItem != null) {
                if (trackInfoItem.getType().isLiveStream()) {
                    pendingTrackItem = trackInfoItem;
                    StreamInfoCallback22 metadataCallback = new StreamInfoCallback22(this, trackInfoItem);

                    StreamInfoTask asyncTask = new StreamInfoTask(metadataCallback);

                    // Stored so that onDestroy can cancel it.
                    trackLoadTask = asyncTask;

                    asyncTask.execute(trackInfoItem.getUri());
                } else {
                    pendingTrackItem = trackInfoItem;

                    TrackInfoLoadCallback infoCallback = new TrackInfoLoadCallback(this, trackInfoItem);

                    if (trackInfoItem.isAsset()) {

                        MetadataExtractTask metadataTask = new MetadataExtractTask(infoCallback);

                        trackLoadTask = metadataTask;

                        try {
                            String trackFile = trackInfoItem.getUri();
                            // Asset paths are relative to the playlist folder: folder audio and
                            // URI a.mp3 open audio/a.mp3. A null or empty folder leaves the URI
                            // unchanged.
                            String trackFolder = (playlist != null) ? playlist.getFolder() : null;
                            if (trackFolder != null && !"".equals(trackFolder)) {
                                trackFile = trackFolder + '/' + trackFile;
                            }

                            AssetFileDescriptor trackFd = getAssets().openFd(trackFile);
                            metadataTask.execute(trackFd);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            trackLoadTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                ShowBasicTrackInfoRunnable showBasicInfo = new
                                        ShowBasicTrackInfoRunnable(this, trackInfoItem);
                                handler.post(showBasicInfo);
                            }
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(infoCallback);

                        trackLoadTask = remoteTask;
                        remoteTask.execute(trackInfoItem.getUri());
                    }
                }
            } else {
                // There is nothing to fetch, so an error runnable is posted.
                if (handler != null) {
                    handler.post(new ShowTrackInfoErrorRunnable(this));
                }
            }
        }
    }


    /**
     * Before each showing of the menu, checks the submenu entries that match the stored shuffle
     * and repeat modes. Any repeat mode other than ALL_TRACKS or ONE_TRACK checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeMenuItem != null) {
            SubMenu shuffleSubMenu = shuffleModeMenuItem.getSubMenu();
            if (shuffleSubMenu != null) {
                PlaylistMode shuffleMode = getShuffleMode();
                int shuffleCheckItemId = (shuffleMode == PlaylistMode.SEQUENTIAL) ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleCheckItem = shuffleSubMenu.findItem(shuffleCheckItemId);
                if (shuffleCheckItem != null) {
                    shuffleCheckItem.setChecked(true);
                }
            }
        }

        MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenuItem != null) {
            SubMenu repeatSubMenu = repeatModeMenuItem.getSubMenu();
            if (repeatSubMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int repeatCheckItemId;
                switch (repeatMode) {
                    case ALL_TRACKS:
                        repeatCheckItemId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        repeatCheckItemId = R.id.repeat_mode_single;
                        break;
                    default:
                        repeatCheckItemId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem repeatCheckItem = repeatSubMenu.findItem(repeatCheckItemId);
                if (repeatCheckItem != null) {
                    repeatCheckItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * On return to an expandable playlist, one whose status is EXPANDED is expanded again, and one
     * whose status is SAVED is loaded with a one-day age limit. Any other status sends nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();

            PlaylistStatus playlistStatus = Audio48019_PlaylistManager.getStatus(this);
            PlaylistStatus requiredStatus = PlaylistStatus.EXPANDED;
            if (playlistStatus == requiredStatus) {
                expandPlaylist();
            } else {

                requiredStatus = PlaylistStatus.SAVED;
                if (playlistStatus == requiredStatus) {
                    requestPlaylistLoad(3600000L * 24);
                }
            }
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");


    }


    @Override
    protected void onResume() {
        super.onResume();


        if (listState != null) {
            // Applied after the list is in place, then dropped so that later resumes don't jump
            // back to the same spot.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }


        ActivityLifecycleHelper.onResume(this);

    }


    /**
     * Marks that the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }


    /**
     * Writes the keys that onCreate reads back. TrackInfoScrollY is read from the live scroll view
     * and written only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();

        outState.putParcelable("listState", listState);


        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {

            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // Read from the live view so the dialog reopens at the same offset after
                // recreation.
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

        outState.putBoolean("StartProgressWhenActionReady",
                progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Preserve the status text

        outState.putString("StatusText", statusText);
    }


    /**
     * Binds the audio service and registers the three broadcast receivers, each only if that is
     * not already done, then refreshes the seek bar. The bind intent carries the START action and
     * a player type of 0.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);
        playerType = PodcastPreferences.getPlayerType(this);

        if (!bound && !binding) {
            binding = true;

            Intent intent = new Intent("fr.eldedex.corancomplet.audio.action.START", null, this,
                    AudioService.class);

            intent.putExtra("fr.eldedex.corancomplet.extra.PLAYER_TYPE",
                    0);

            // bindService returns before the connection is made, so audioService may still be null
            // when updateSeekBar runs below, which then leaves the seek bar disabled.
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter statusFilter = new IntentFilter(
                    "fr.eldedex.corancomplet.broadcast.STATE_CHANGED");
            statusFilter
                    .addAction("fr.eldedex.corancomplet.broadcast.NOW_PLAYING_TEXT_CHANGED");
            statusFilter
                    .addAction("fr.eldedex.corancomplet.broadcast.POSITION_CHANGED");
            statusFilter
                    .addAction("fr.eldedex.corancomplet.broadcast.TRACK_CHANGED");
            statusFilter.addAction("fr.eldedex.corancomplet.broadcast.ERROR");
            // CATEGORY_DEFAULT is added so that broadcasts carrying that category still match the
            // filter.
            statusFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio48019$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, statusFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("fr.eldedex.corancomplet.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio48019$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("fr.eldedex.corancomplet.Audio48019.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("fr.eldedex.corancomplet.Audio48019.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("fr.eldedex.corancomplet.Audio48019.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("fr.eldedex.corancomplet.Audio48019.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("fr.eldedex.corancomplet.Audio48019.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio48019$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        updateSeekBar();
    }


    /**
     * Undoes onStart. It saves the expandable playlist, cancels background work and unbinds. It
     * unregisters each receiver and nulls it so that the next onStart registers a fresh one, and
     * it drops the seek bar and title views.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Saves the expanded playlist unless the manager reports via isSavingOrExpanding() that saving is not
        // needed.
        if (playlistExpandable && !Audio48019_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        if (bound) {
            unbindService(audioConnection);
            bound = false;
            binding = false;
        }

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

        trackTitleView = null;
        seekBar = null;

        // Clears the refresh spinner and any deferred progress request.
        hideProgress();


        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Builds "title (artist, album, year)" with empty parts skipped, plus the URI when hasShareableUri()
     * holds; falls back to the URI when there is no title. Example: title "A" with album "B" only
     * gives "A (B)".
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String nowPlayingText = "";
        if (audioItem != null) {
            String episodeTitle = audioItem.getTitle();
            if (episodeTitle != null && episodeTitle.length() > 0) {
                nowPlayingText = audioItem.getTitle();

                String artistName = audioItem.getArtist();
                String albumName = audioItem.getAlbum();
                String yearText = audioItem.getYear();

                boolean hasArtist = (artistName != null && artistName.length() > 0);
                boolean hasAlbum = (albumName != null && albumName.length() > 0);
                boolean hasYear = (yearText != null && yearText.length() > 0);

                if (hasArtist || hasAlbum || hasYear) {
                    nowPlayingText += " (";

                    if (hasArtist) {
                        nowPlayingText += artistName;

                        if (hasAlbum) {
                            nowPlayingText += ", " + albumName;
                        }

                        if (hasYear) {
                            nowPlayingText += ", " + yearText;
                        }
                    } else if (hasAlbum) {
                        nowPlayingText += albumName;

                        if (hasYear) {
                            nowPlayingText += ", " + yearText;
                        }
                    } else if (hasYear) {
                        nowPlayingText += yearText;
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
                String audioName = audioItem.getUri();

                if (audioName != null && audioName.length() > 0) {
                    nowPlayingText = audioItem.getUri();
                }
            }
        }

        // Even an empty description is passed through the listening_to format, so callers always
        // receive that wording.
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Checks, in order, for mounted external storage, a playlist, a valid index holding an item, a
     * track that is not live and, for ringtones only, a phone radio. It shows a toast and stops at
     * the first failed check. SetRingtoneService does the work from the item, folder and type
     * extras.
     */
    private void setItemAsSound(int position, int ringtoneType) {
        String storageState = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeLabel(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

            return;
        }

        AudioItem listItem = null;
        if (playlist.isValidIndex(position)) {
            listItem = playlist.getItem(position);
        }
        if (listItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (listItem.getType().isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasPhoneRadio()
                && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(this,
                    R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_ITEM",
                listItem);
        intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_FOLDER",
                playlist.getFolder());
        intent.putExtra("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_TYPE",
                ringtoneType);

        startService(intent);
    }

    /**
     * Asks the playlist manager to load Audio48019_playlist.json, passing maxAge in milliseconds
     * as its age limit. For example, 3600000 × 24 = 86,400,000 ms is one day, and onCreate passes
     * 0 while track info is being restored. The playlist receiver handles the LOADED and
     * NOT_LOADED broadcasts.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent loadIntent = new Intent("fr.eldedex.corancomplet.Audio48019.PlaylistManager.action.LOAD", null, this,
                Audio48019_PlaylistManager.class);
        loadIntent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME",
                "Audio48019_playlist.json");
        loadIntent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Creates the playlist adapter on first use and afterwards only swaps its playlist. It then
     * scrolls to the row and pixel offset stored by saveListPosition, which default to the top.
     * After a pending sync it clears pendingSync.
     */
    void bindListAdapter(ListView list) {
        if (list != null) {
            // A null list skips everything, including the scroll restore and the pending sync.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(
                        this,
                        playlist,
                        R.layout.audio_list_row_audio48019);

                setListAdapter(adapter);

            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore previous position

            SharedPreferences listSettings = getPreferences(Activity.MODE_PRIVATE);
            if (listSettings != null) {
                final String listIndexKey = "listIndex";
                int listIndex = listSettings.getInt(listIndexKey, 0);

                final String listTopKey = "listTop";
                int listTop = listSettings.getInt(listTopKey, 0);

                ListView listView = getListView();

                listView.setSelectionFromTop(listIndex, listTop);
            }

            if (pendingSync && playlist != null && audioService != null) {
                boolean currentPlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()));

                // On a pending sync, plays from track 0 when isStopped() holds, or when isActive() holds and the
                // service is on another playlist.
                if (audioService.isStopped()
                        || (audioService.isActive() && !currentPlaylist)) {
                    final int index = 0;
                    playTrackAt(index);
                }

                pendingSync = false;
            }
        }
    }

    /**
     * Any mode other than SHUFFLE falls through to the off icon.
     */
    void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (playlistMode) {
                default:
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
            }
        }
    }

    /**
     * Applies the mode to this activity's playlist and to the service's playlist, stores it as
     * PLAYLIST_MODE, updates the indicator, and shows displayText as a toast when it is non-empty.
     * The service playlist is shuffled only when there is no activity playlist, or when its order
     * differs from the activity playlist after that one has been shuffled.
     */
    private void setShuffleMode(PlaylistMode playlistMode, String displayText) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(playlistMode);

        SharedPreferences settings = getSharedPreferences("fr.eldedex.corancomplet.AudioActivity",
                Activity.MODE_PRIVATE);
        if (settings != null) {

            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                String prefString = "PLAYLIST_MODE";
                String valueString = playlistMode.name();
                editor.putString(prefString, valueString);

                // commit applies the change before returning, so the next getShuffleMode reads the
                // new value.
                editor.commit();
            }
        }

        if (displayText != null && displayText.length() > 0) {
            showToast(displayText);
        }

    }

    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                default:
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
            }
        }
    }

    /**
     * Follows the same flow as setShuffleMode for REPEAT_MODE: the service first, then the
     * activity playlist, the indicator, the preference and the optional toast. The onClick callers
     * pass a message, and the menu callers pass null.
     */
    private void setRepeatMode(RepeatMode repeatMode, String displayText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences settings = getSharedPreferences(
                "fr.eldedex.corancomplet.AudioActivity",
                Activity.MODE_PRIVATE);
        if (settings != null) {

            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                String prefString = "REPEAT_MODE";
                String valueString = repeatMode.name();
                editor.putString(prefString, valueString);

                editor.commit();
            }
        }

        if (displayText != null && displayText.length() > 0) {
            showToast(displayText);
        }
    }

    /**
     * A single Toast is reused, so a new message replaces the text of the one on screen instead of
     * queueing behind it.
     */
    private void showToast(String messageText) {
        if (messageText != null && messageText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(messageText);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when playback was requested and
     * the service is on this playlist; otherwise play shows. Each button is looked up by id if not
     * yet found.
     */
    void updatePlayPauseButtons(boolean playRequested) {
        boolean shouldBePlaying = ((playRequested)
                && isPlayingCurrentPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (shouldBePlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (shouldBePlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the cache service holds a local file for the given track URI
    boolean isCachedFile(String uri) {
        // A null or empty URI, or an unbound cache service, gives false without touching the file
        // system.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Moves the playlist cursor, hands the playlist to the service and sends a play request with
     * TRACK_INDEX set to the position. If the service is not yet bound, it binds with the same
     * intent; otherwise it refreshes the seek bar at once.
     */
    void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The item comes from the adapter, and nothing is sent when that row has none.
        AudioItem item = (AudioItem) getListAdapter().getItem(
                position);

        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setAutoResume(false);

                Intent playIntent = new Intent(audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                playIntent.putExtra("fr.eldedex.corancomplet.extra.TRACK_INDEX",
                        position);
                startService(playIntent);
                // Nulling the title view makes the next updateSeekBar find it again and pull the
                // title from the service.
                trackTitleView = null;
                if (!bound) {
                    binding = true;
                    bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    // Hands the service the new playlist, keeping its current track and state where possible
    void syncServicePlaylist(Playlist newPlaylist) {
        // Without a bound service or a new playlist, nothing happens. Otherwise the steps below
        // choose the new playlist's cursor before the service receives it.
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();

            if (oldPlaylist != null) {
                Playlist.checkState();
                // The comparison uses the activity's playlist field. The playlist receiver assigns
                // that field to newPlaylist just before calling.
                if (!oldPlaylist.isIdentical(playlist)) {
                    // A service busy with a different playlist keeps that playlist, so the method
                    // returns without handing anything over.
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // Starts from the old cursor. If that is -1, or it points at an item other
                    // than the one the service is playing, the playing item is searched in the new
                    // playlist, first as an item and then by URI. A result of -1 leaves the new
                    // cursor unchanged. For example, an old cursor of 3 that matches the playing
                    // track makes the new cursor 3.
                    int matchingPosition = oldPlaylist.getCurrentIndex();
                    if (matchingPosition == -1
                            || !AudioItem.isSame(oldPlaylist.getItem(matchingPosition), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();

                        if (audioItem != null) {
                            matchingPosition = newPlaylist.indexOf(audioItem);

                            if (matchingPosition == -1) {
                                matchingPosition = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            matchingPosition = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(matchingPosition)) {
                        newPlaylist.setCurrentIndex(matchingPosition);
                    }
                }

                // The service's player state is copied even when the playlists are identical.
                newPlaylist.setPlayerState(audioService.getState());
            }

            // With no old playlist, the new one is handed over unchanged.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    private void setTotalTime(String formattedTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(formattedTime);
        }
    }

    /**
     * A missing TelephonyManager counts as having a radio. Only PHONE_TYPE_NONE reports no radio.
     */
    private boolean hasPhoneRadio() {
        boolean hasRadio = false;
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager == null ||
                (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) {
            hasRadio = true;
        }
        return hasRadio;
    }

    /**
     * Looks the seek bar up again on every call. It is enabled only while the service is on this
     * playlist. In that case the max and position come from the service, a position or duration of
     * -1 shows 0:00, and a playing track schedules seekUpdater 1000 ms later. The change listener
     * is attached again, and the play and pause buttons follow isPlaying.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    final int maxProgress = audioService.getDuration();
                    seekBar.setMax(maxProgress);

                    // The title is refreshed from the service only when the title view reference
                    // was dropped, by onStop or by playTrackAt.
                    if (trackTitleView == null) {
                        String trackName = audioService.getNowPlayingText();
                        setTrackTitle(trackName);
                    }

                    final int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        String formattedTime = TimeFormatter.format(seekPosition);
                        setCurrentTime(formattedTime);
                    } else {
                        seekBar.setProgress(0);
                        String startPosition = "0:00";
                        setCurrentTime(startPosition);
                    }

                    final int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        String totalTimeFormatted = TimeFormatter.format(totalTime);
                        setTotalTime(totalTimeFormatted);
                    } else {
                        String totalTimePlaceholder = "0:00";
                        setTotalTime(totalTimePlaceholder);
                    }

                    final boolean audioIsPlaying = audioService.isPlaying();
                    if (audioIsPlaying) {
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Only the three RingtoneManager types used by the context menu are accepted. Any other value
     * throws IllegalArgumentException.
     */
    private String getSoundTypeLabel(int soundType) {
        String notificationLabel;
        switch (soundType) {
            case RingtoneManager.TYPE_ALARM:
                notificationLabel = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                notificationLabel = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                notificationLabel = getString(R.string.notification_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return notificationLabel;
    }

    /**
     * Finds the view on first use and skips the update when the layout has no such view.
     */
    void setCurrentTime(String formattedTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(formattedTime);
        }
    }

    /**
     * Records the text in statusText even when no title view exists, so it survives recreation and
     * feeds the receivers' no_track comparisons.
     */
    final void setTrackTitle(String trackName) {
        statusText = trackName;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(trackName);
        }
    }

    /**
     * Registers an empty playlist shell, with the id, owner and stored modes, as the manager's
     * current playlist. It then asks the manager to fill it from the four resource arrays and save
     * it to the same JSON file used for loading. Progress shows until a PLAYLIST_EXPANDED or
     * ERROR_EXPANDING broadcast hides it. If the builder returns null, a toast is shown and the
     * existing playlist is bound again.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent(
                "fr.eldedex.corancomplet.Audio48019.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio48019_PlaylistManager.class);
        // This id equals the one onCreate gives the playlist it builds from resources,
        // "Audio48019" + '/' + the same suffix.
        Playlist newPlaylist = new PlaylistExpander(this)
                .setId("Audio48019/playlist_391880_62321_48019")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getShuffleMode())
                .setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Audio48019_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandIntent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio48019_track_files);
            expandIntent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio48019_track_titles);
            expandIntent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio48019_track_descriptions);
            expandIntent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio48019_track_types);
            expandIntent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME",
                    "Audio48019_playlist.json");
            expandIntent.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Reads REPEAT_MODE from the shared preferences, defaulting to OFF. A stored name that is not
     * a RepeatMode constant makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences(
                "fr.eldedex.corancomplet.AudioActivity",
                Activity.MODE_PRIVATE);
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
     * Reads PLAYLIST_MODE from the shared preferences, defaulting to SEQUENTIAL. A stored name
     * that is not a PlaylistMode constant makes valueOf throw IllegalArgumentException.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences settings = getSharedPreferences(
                "fr.eldedex.corancomplet.AudioActivity",
                Activity.MODE_PRIVATE);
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
     * True only when a service is bound and its playlist is the same as this activity's. The
     * receivers, updateSeekBar and updatePlayPauseButtons use it to ignore playback of other
     * playlists.
     */
    final boolean isPlayingCurrentPlaylist() {
        return audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The playlist reaches the manager through its static current-playlist slot rather than the
     * intent, so it is set before startService. The file name matches the one used for loading and
     * expanding.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent(
                "fr.eldedex.corancomplet.Audio48019.PlaylistManager.action.SAVE", null, this,
                Audio48019_PlaylistManager.class);
        saveIntent
                .putExtra(
                        "fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME",
                        "Audio48019_playlist.json");
        Audio48019_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Stores the first visible row and its top pixel offset, which is 0 when the list has no
     * children, so that bindListAdapter can restore the scroll. It also stores the playlist's
     * player state and current index.
     */
    private void saveListPosition() {
        int objId = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences listSettings = getPreferences(Activity.MODE_PRIVATE);
        if (listSettings != null) {
            SharedPreferences.Editor listEditor = listSettings.edit();
            if (listEditor != null) {
                listEditor.putInt("listIndex", objId);
                listEditor.putInt("listTop", top);

                if (playlist != null) {
                    listEditor.putString("playerState", playlist.getPlayerState().name());
                    int currentTrack = playlist.getCurrentIndex();
                    listEditor.putInt("currentTrack", currentTrack);
                }

                listEditor.commit();
            }
        }
    }

    /**
     * Prefers the service's now-playing text, skipped when it equals no_track, and appends a
     * shareable URI after a space. Without a service track, it describes the playlist's current
     * item. The section title is the last fallback.
     */
    private Intent createShareIntent() {
        String sendText = "";

        if (audioService != null && audioService.hasTrack()) {
            String nowPlayingText = audioService.getNowPlayingText();
            if (nowPlayingText != null &&
                    nowPlayingText.length() > 0 &&
                    !nowPlayingText.equals(getString(R.string.no_track))) {
                sendText = getString(R.string.listening_to, nowPlayingText);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.hasShareableUri()) {
                if (sendText.length() > 0) {
                    sendText += " ";
                }

                sendText += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem audioItem = playlist.getCurrentItem();
            sendText = buildNowPlayingText(audioItem);
        }

        if (sendText.length() == 0) {
            sendText = getString(R.string.listening_to, ActionBarHelper.getSectionTitle(this, themeStyle));
        }

        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, sendText);
        return shareIntent;
    }

    /**
     * Swaps the refresh item for a progress view. Before the menu exists, it only sets
     * progressWhenReady, which onCreateOptionsMenu and the instance state carry forward.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Clears both the spinner and any deferred request.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * The connection objects receive this activity. bindService uses the audio connection in
     * onStart and playTrackAt, and onStop releases it.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection22(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection22(this);

    /**
     * Posted on the seek bar 1000 ms after updateSeekBar sees playback running.
     */
    Runnable seekUpdater = new PlaybackProgressRunnable(this);
}
