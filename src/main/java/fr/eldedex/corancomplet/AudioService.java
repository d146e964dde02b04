package fr.eldedex.corancomplet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays a screen's playlist in the background with a MediaPlayer. The screens bind it with the
 * START action, hand it their Playlist (one shared object, kept current here: index and player
 * state), drive it with the play, pause, stop, next and previous actions and the calls below, and
 * hear from it through the broadcasts their AudioServiceReceiver classes register for. Bundled
 * tracks play from the assets under the playlist's folder; remote tracks from the cached copy
 * AudioCacheService has reported (DOWNLOADED / ALREADY_IN_CACHE), else from their URL.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "AudioService";
    /**
     * Action, broadcast and extra names are these prefixes plus a suffix, so senders and receivers
     * must build the same strings.
     */
    private static final String ACTION = "fr.eldedex.corancomplet.audio.action.";
    private static final String BROADCAST = "fr.eldedex.corancomplet.broadcast.";
    private static final String EXTRA = "fr.eldedex.corancomplet.extra.";
    private static final String CACHE_BROADCAST = "fr.eldedex.corancomplet.AudioCache.broadcast.";
    private static final String CHANNEL = "playback";
    /**
     * startForeground needs a nonzero id; reusing one id means each state change replaces the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 1;

    private MediaPlayer player;
    private Playlist playlist;
    /** The track in the player (Preparing, Playing or Paused); null when Stopped. */
    private AudioItem currentItem;
    private PlayerState state = PlayerState.Stopped;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private boolean streaming;
    /** Set when audio focus is lost for a while, so that playback resumes when it comes back. */
    private boolean autoResume;
    private boolean loggingEnabled;
    /** Cached copies of remote tracks, uri to file path, as AudioCacheService reports them. */
    private final Map<String, String> cachedPaths = new HashMap<String, String>();
    /**
     * Each report is recorded for later plays of that uri. Entries are never removed here, and
     * setSource checks that the file still exists.
     */
    private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uri = intent.getStringExtra(EXTRA + "FROM_URI");
            String path = intent.getStringExtra(EXTRA + "TO_PATH");
            if (uri == null || path == null) return;
            cachedPaths.put(uri, path);
            // "Download and play": the cached track is played when it is in the playlist.
            if (intent.getBooleanExtra(EXTRA + "AUTOPLAY", false) && playlist != null && playlist.indexOfUri(uri) >= 0)
                play(playlist.indexOfUri(uri));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(CACHE_BROADCAST + "DOWNLOADED");
        filter.addAction(CACHE_BROADCAST + "ALREADY_IN_CACHE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // From API 33 a runtime receiver can be flagged; RECEIVER_NOT_EXPORTED limits it to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(cacheReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(cacheReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no cache report reaches a service being destroyed.
        unregisterReceiver(cacheReceiver);
        audioManager().abandonAudioFocus(this);
        if (player != null) player.release();
        player = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    /** Returning true makes the system call onRebind when a screen binds again. */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing. The equals calls are made on the
        // constants, so a null action is harmless.
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            // Without TRACK_INDEX the current index is played. With no playlist the default is -1,
            // and play returns at once anyway.
            play(intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : -1));
        } else if (getPauseAction().equals(action)) {
            // A user's pause cancels any pending resume, so a later focus gain does not restart
            // playback.
            autoResume = false;
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (playlist != null && getNextAction().equals(action)) {
            playlist.moveToNext(AdvanceReason.MANUAL);
            play(playlist.getCurrentIndex());
        } else if (playlist != null && getPreviousAction().equals(action)) {
            playlist.moveToPrevious();
            play(playlist.getCurrentIndex());
        }
        // After the system kills the service, it is not recreated.
        return START_NOT_STICKY;
    }

    public String getPlayAction() { return ACTION + "PLAY"; }
    public String getPauseAction() { return ACTION + "PAUSE"; }
    public String getStopAction() { return ACTION + "STOP"; }
    public String getNextAction() { return ACTION + "NEXT"; }
    public String getPreviousAction() { return ACTION + "PREVIOUS"; }

    /** Keeps this very instance: the screens adopt it by reference. */
    public void setPlaylist(Playlist playlist) { this.playlist = playlist; }
    public Playlist getPlaylist() { return playlist; }

    /**
     * Re-reads the playlist just handed over: its repeat mode, and the player state its current
     * row shows (the service's own when that row is the track in the player). Plays nothing.
     */
    public void syncPlaylist() {
        if (playlist == null) return;
        repeatMode = playlist.getRepeatMode();
        playlist.setPlayerState(AudioItem.isSame(playlist.getCurrentItem(), currentItem) ? state : PlayerState.Stopped);
    }

    /** False cancels a pending resume after a loss of audio focus, before a user's command. */
    public void setAutoResume(boolean autoResume) { this.autoResume = autoResume; }

    /** Logs the player's state changes when true. */
    public void setLoggingEnabled(boolean enabled) { loggingEnabled = enabled; }

    public void setRepeatMode(RepeatMode mode) {
        // A null mode is taken as OFF, and the playlist gets the same mode so the two stay in
        // step.
        repeatMode = mode != null ? mode : RepeatMode.OFF;
        if (playlist != null) playlist.setRepeatMode(repeatMode);
    }

    public RepeatMode getRepeatMode() { return repeatMode; }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    /** Moves in the track when one is playing or paused; seekTo(0) restarts it. */
    public void seekTo(int ms) {
        // MediaPlayer only allows seeking in a prepared state, so the call is ignored while
        // preparing or stopped.
        if (isPrepared()) player.seekTo(ms);
    }

    public PlayerState getState() { return state; }
    public AudioItem getCurrentItem() { return currentItem; }

    /** The title of the track in the player, "" when none: the NOW_PLAYING_TEXT broadcast. */
    public String getNowPlayingText() { return currentItem != null ? currentItem.getTitle() : ""; }

    public boolean hasTrack() { return currentItem != null; }

    /** In ms; -1 before the track is prepared, when stopped, and for a live stream. */
    public int getDuration() {
        // isPrepared is tested first: in those states currentItem is always set, so getType()
        // cannot meet null.
        return isPrepared() && !currentItem.getType().isLiveStream() ? player.getDuration() : -1;
    }

    /** In ms; -1 when no track is prepared. */
    public int getPosition() { return isPrepared() ? player.getCurrentPosition() : -1; }

    public boolean isPlaying() { return state == PlayerState.Playing; }
    public boolean isPaused() { return state == PlayerState.Paused; }
    public boolean isStopped() { return state == PlayerState.Stopped; }

    /** The track in the player comes from the network rather than the assets or the cache. */
    public boolean isStreaming() { return currentItem != null && streaming; }

    /** Holds a playlist. */
    public boolean isActive() { return playlist != null; }

    /**
     * Plays the playlist's item at index, or the first in play order when index is out of range.
     * The track paused in the player resumes; any other is loaded and prepared.
     */
    private void play(int index) {
        if (playlist == null) return;
        // An out-of-range index is rewound to -1 and advanced manually, which lands on the first
        // track in the playlist's play order.
        if (!playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(-1);
            playlist.moveToNext(AdvanceReason.MANUAL);
            index = playlist.getCurrentIndex();
        }
        AudioItem item = playlist.getItem(index);
        // If there is still no item after the fallback, playback stops rather than failing.
        if (item == null) {
            stop();
            return;
        }
        // The index is set before either branch, so the screens mark this row whether the track
        // resumes or reloads.
        playlist.setCurrentIndex(index);
        // Only a paused copy of the same track resumes. A playing one is reset and loaded again
        // from the start.
        if (state == PlayerState.Paused && item.isSameAs(currentItem)) {
            resume();
            return;
        }
        // The player is created once and reused. reset() puts it back in the Idle state, where
        // setDataSource is allowed again.
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The partial wake lock keeps the CPU running with the screen off; it needs the
            // WAKE_LOCK permission.
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnSeekCompleteListener(this);
        } else {
            player.reset();
        }
        // currentItem is set before the broadcast, so anything reading the service after
        // TRACK_CHANGED sees the new track.
        currentItem = item;
        sendBroadcast(broadcast("TRACK_CHANGED"));
        // Any exception from the source or prepareAsync goes to fail, which stops and broadcasts
        // ERROR. The state then never reaches Preparing.
        try {
            setSource(item);
            player.prepareAsync();
        } catch (Exception e) {
            fail(item);
            return;
        }
        // Preparing is set only after prepareAsync has started; onPrepared then calls resume,
        // which moves to Playing.
        setState(PlayerState.Preparing);
        sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
    }

    private void setSource(AudioItem item) throws IOException {
        String uri = item.getUri();
        // A cached copy is used only for cacheable items, and only while its file exists;
        // otherwise the uri is streamed.
        String cached = item.isCacheable() ? cachedPaths.get(uri) : null;
        streaming = false;
        if (item.isAsset()) {
            String folder = playlist.getFolder();
            // An empty folder means the asset root. For example, folder "a" and uri "b.mp3" open
            // "a/b.mp3".
            AssetFileDescriptor fd = getAssets().openFd(folder.length() > 0 ? folder + "/" + uri : uri);
            try {
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
                // The descriptor may be closed once setDataSource returns; closing it in finally
                // also covers a failed call.
                fd.close();
            }
        } else if (cached != null && new File(cached).exists()) {
            player.setDataSource(cached);
        } else {
            streaming = true;
            player.setDataSource(uri);
        }
    }

    private void resume() {
        // Both a newly prepared track and a paused one start here, so each start asks for audio
        // focus.
        audioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        player.start();
        setState(PlayerState.Playing);
    }

    private void pause() {
        // Only a playing track pauses. In any other state the call does nothing, so a repeated
        // pause is harmless.
        if (state != PlayerState.Playing) return;
        player.pause();
        setState(PlayerState.Paused);
    }

    private void stop() {
        // The player is reset, not released, so the next play reuses it.
        if (player != null) player.reset();
        currentItem = null;
        streaming = false;
        // Clearing the flag keeps a later focus gain from restarting a stopped service.
        autoResume = false;
        audioManager().abandonAudioFocus(this);
        setState(PlayerState.Stopped);
    }

    /** Stops, then tells the screens which track could not be played. */
    private void fail(AudioItem item) {
        // The track is named by its title, by its uri when the title is empty, and by "" when
        // there is no item.
        String name = item == null ? "" : item.getTitle().length() > 0 ? item.getTitle() : item.getUri();
        // The name is taken from the argument, so stop() clearing currentItem does not affect it.
        // Screens get Stopped before ERROR.
        stop();
        sendBroadcast(broadcast("ERROR").putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.unable_to_play, name)));
    }

    private boolean isPrepared() {
        return state == PlayerState.Playing || state == PlayerState.Paused;
    }

    /**
     * Keeps the playlist's state current and tells the screens. The service runs in the
     * foreground, with a notification, while a track is in the player, and stops itself once
     * stopped (it lives on while screens are bound).
     */
    private void setState(PlayerState newState) {
        state = newState;
        if (playlist != null) playlist.setPlayerState(newState);
        if (loggingEnabled) Log.d(TAG, newState + " " + getNowPlayingText());
        sendBroadcast(broadcast("STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name())
                .putExtra(EXTRA + "PLAYER_TYPE", PlayerType.STREAM.ordinal()));
        if (newState != PlayerState.Stopped) {
            // startForeground is called on every non-stopped state, which refreshes the
            // notification's title for the current track.
            startForeground(NOTIFICATION_ID, notification());
        } else {
            stopForeground(true);
            stopSelf();
        }
    }

    @SuppressWarnings("deprecation")
    private Notification notification() {
        Notification.Builder builder;
        // Notification channels exist from API 26. Creating an existing channel again makes no
        // second one, so doing it on each call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.playback_channel),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(android.R.drawable.ic_media_play).setContentTitle(getNowPlayingText())
                .setOngoing(true).getNotification();
    }

    private static Intent broadcast(String name) {
        // A receiver's filter must list CATEGORY_DEFAULT, because every category in an intent must
        // appear in the filter for it to match.
        return new Intent(BROADCAST + name).addCategory(Intent.CATEGORY_DEFAULT);
    }

    private AudioManager audioManager() {
        return (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        resume();
    }

    /** At the end of a track the playlist advances by its repeat and shuffle modes, or stops. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // AUTOMATIC lets the playlist apply its repeat mode. If the index is left invalid, the
        // list has ended and playback stops.
        if (playlist != null) playlist.moveToNext(AdvanceReason.AUTOMATIC);
        if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex())) play(playlist.getCurrentIndex());
        else stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(currentItem);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // The position is read after the seek, so it is where the player landed.
        sendBroadcast(broadcast("POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", getPosition()));
    }

    /** Pauses while another app has the audio; resumes after a passing loss unless cancelled. */
    @Override
    public void onAudioFocusChange(int change) {
        if (change == AudioManager.AUDIOFOCUS_GAIN) {
            // A gain resumes only a track paused by a passing loss, and it clears the flag either
            // way.
            if (autoResume && state == PlayerState.Paused) resume();
            autoResume = false;
        } else if (state == PlayerState.Playing) {
            pause();
            // A permanent loss pauses for good. Any other change, such as a transient loss or
            // ducking, resumes on regain.
            autoResume = change != AudioManager.AUDIOFOCUS_LOSS;
        }
    }
}
