/*
 * Binds AudioService under Robolectric and drives it as a screen does: hand gives it a two-track
 * playlist, command delivers one start command and runs the main looper, and sent reads back the
 * broadcasts made since. Each source lasts 10000 ms, so idling 11 s always ends the current track.
 * Tests cover play, pause, seek and stop; moves at end of track under each repeat mode and
 * shuffle; failing tracks; audio-focus loss; and switching a streamed remote track to its cached
 * copy.
 */
package fr.eldedex.corancomplet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AudioService as the screens bind and drive it, with a playlist of the bundled tone
 * (assets/Audio47545) and a remote track; ShadowMediaPlayer plays every source for 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String EXTRA = "fr.eldedex.corancomplet.extra.";
    /**
     * No server runs in these tests; the shadow player plays this address without connecting.
     */
    private static final String TWO = "http://localhost:8089/tracks/tone.wav";

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private Playlist playlist;
    private MediaPlayer player;

    @Before
    public void bindAndHandOverAPlaylist() {
        // 10000 ms duration and no preparation delay, so preparing completes as soon as the looper
        // runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(10000, 0));
        // Keeps the newest player the service creates, so a test can reach its shadow.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class,
                new Intent("fr.eldedex.corancomplet.audio.action.START").putExtra(EXTRA + "PLAYER_TYPE", 0)).create();
        // The START intent with PLAYER_TYPE 0 creates the service; its binder's getService gives
        // what a screen's connection would call.
        service = (AudioService) ((ServiceBinder) controller.get().onBind(controller.getIntent())).getService();
        hand(new AudioItem("tone.wav", "One", "", TrackType.ASSET), new AudioItem(TWO, "Two", "", TrackType.REMOTE));
    }

    @Test
    public void playsPausesResumesSeeksAndStops() {
        command(service.getPlayAction(), 0);
        assertEquals(Arrays.asList("Preparing", "Playing"), sent("STATE_CHANGED", "STATE"));
        assertEquals(Arrays.asList("One"), sent("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
        assertEquals(PlayerState.Playing, playlist.getPlayerState());
        assertEquals(10000, service.getDuration());
        assertFalse(service.isStreaming());

        command(service.getPauseAction(), null);
        assertEquals(Arrays.asList("Paused"), sent("STATE_CHANGED", "STATE"));
        // Resuming from pause sends Playing alone, with no second Preparing.
        command(service.getPlayAction(), 0);
        assertEquals(Arrays.asList("Playing"), sent("STATE_CHANGED", "STATE"));

        service.seekTo(3000);
        // Duration.ZERO still runs the tasks already due, such as the seek's broadcast.
        idle(Duration.ZERO);
        assertEquals(3000, service.getPosition());
        assertEquals(Arrays.asList("3000"), sent("POSITION_CHANGED", "SEEK_POSITION"));

        command(service.getStopAction(), null);
        assertEquals(Arrays.asList("Stopped"), sent("STATE_CHANGED", "STATE"));
        // After stop, position and duration both read -1.
        assertEquals(-1, service.getPosition());
        assertEquals(-1, service.getDuration());
        assertFalse(service.hasTrack());
    }

    @Test
    public void endOfTrackNextAndPreviousFollowRepeatAndShuffle() {
        // Track 0 ends after 11 s and track 1 plays; when track 1 ends with no repeat mode set
        // here, the service stops.
        command(service.getPlayAction(), 0);
        idle(Duration.ofSeconds(11));
        assertPlaying(1);
        idle(Duration.ofSeconds(11));
        assertEquals(PlayerState.Stopped, service.getState());

        command(service.getPlayAction(), 1);
        // ONE_TRACK replays track 1 at its end, yet next still moves from 1 to 0 and previous back
        // to 1.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        idle(Duration.ofSeconds(11));
        assertPlaying(1);
        command(service.getNextAction(), null);
        assertPlaying(0);
        command(service.getPreviousAction(), null);
        assertPlaying(1);
        // ALL_TRACKS wraps from the last track, index 1, back to 0.
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        idle(Duration.ofSeconds(11));
        assertPlaying(0);

        // With two tracks the test fixes the shuffled order: next from 0 gives 1, then 0.
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        command(service.getNextAction(), null);
        assertPlaying(1);
        command(service.getNextAction(), null);
        assertPlaying(0);
    }

    @Test
    public void aTrackThatCannotBePlayedStopsAndSendsError() {
        // The missing asset fails before preparing, so only Stopped is sent along with the error.
        hand(new AudioItem("missing.wav", "Missing", "", TrackType.ASSET), new AudioItem(TWO, "Two", "", TrackType.REMOTE));
        command(service.getPlayAction(), 0);
        assertEquals(Arrays.asList("Stopped"), sent("STATE_CHANGED", "STATE"));
        assertEquals(Arrays.asList("Unable to play Missing"), sent("ERROR", "ERROR_MESSAGE"));

        // A 5000 ms preparation delay keeps track 1 preparing while the error listener fires;
        // idling 6 s passes that delay, and the track still ends Stopped.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(10000, 5000));
        command(service.getPlayAction(), 1);
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle(Duration.ofSeconds(6));
        assertEquals(Arrays.asList("Preparing", "Stopped"), sent("STATE_CHANGED", "STATE"));
        assertEquals(Arrays.asList("Unable to play Two"), sent("ERROR", "ERROR_MESSAGE"));
    }

    @Test
    public void aPassingLossOfAudioFocusPausesUntilItComesBackUnlessTheUserActs() {
        command(service.getPlayAction(), 0);
        // The listener comes from the last focus request, the one the play command made.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // A transient loss pauses and a gain resumes, unless setAutoResume(false) came in between.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PlayerState.Paused, service.getState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlayerState.Playing, service.getState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        service.setAutoResume(false);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlayerState.Paused, service.getState());
    }

    @Test
    public void aRemoteTrackPlaysTheCopyTheCacheReports() throws Exception {
        // With no cached copy, track 1 plays straight from its URL, so the service is streaming.
        command(service.getPlayAction(), 1);
        assertTrue(service.isStreaming());
        assertEquals(DataSource.toDataSource(TWO), shadowOf(player).getDataSource());

        File copy = File.createTempFile("two", ".wav");
        // The same DOWNLOADED broadcast, with path and autoplay extras, that AudioCacheService
        // sends when a download is saved.
        app.sendBroadcast(new Intent("fr.eldedex.corancomplet.AudioCache.broadcast.DOWNLOADED")
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra(EXTRA + "FROM_URI", TWO)
                .putExtra(EXTRA + "TO_PATH", copy.getPath()).putExtra(EXTRA + "AUTOPLAY", true));
        idle(Duration.ZERO);
        assertFalse(service.isStreaming());
        assertEquals(DataSource.toDataSource(copy.getPath()), shadowOf(player).getDataSource());
        // The service must move to the local file and still be playing.
        assertEquals(PlayerState.Playing, service.getState());
    }

    /** What a screen's connection does: hand over its playlist and re-sync the service. */
    private void hand(AudioItem... items) {
        playlist = new Playlist("Audio47545/tracks", "Tracks", Arrays.asList(items));
        service.setPlaylist(playlist);
        // syncPlaylist is called after setPlaylist, as a screen's connection does.
        service.syncPlaylist();
        service.setLoggingEnabled(true);
    }

    /** What a screen's startService does, with the TRACK_INDEX extra when index is not null. */
    private void command(String action, Integer index) {
        Intent intent = new Intent(action, null, app, AudioService.class);
        if (index != null) intent.putExtra(EXTRA + "TRACK_INDEX", (int) index);
        // Auto-resume is switched off and broadcasts cleared before each command, so sent sees
        // only that command's broadcasts.
        service.setAutoResume(false);
        shadowOf(app).clearBroadcastIntents();
        service.onStartCommand(intent, 0, 1);
        idle(Duration.ZERO);
    }

    private void assertPlaying(int index) {
        assertEquals(index, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(playlist.getItem(index), service.getCurrentItem());
    }

    private static void idle(Duration duration) {
        // idleFor moves the main looper's clock ahead and runs every task due by then, such as a
        // track's end.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The extra of each broadcast of that name sent since the last command, in order. */
    private List<String> sent(String name, String extra) {
        List<String> values = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().equals("fr.eldedex.corancomplet.broadcast." + name))
                values.add(String.valueOf(intent.getExtras().get(EXTRA + extra)));
        }
        return values;
    }
}
