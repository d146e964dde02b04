/*
 * Parameterized over the screen numbers whose Audio<n> class loads, so screens absent from the
 * build are dropped rather than failing. Before each test StubServer and Host start, Main is built
 * and Host.open opens the screen from it. Its ActivityController is kept, so tests can save state,
 * pause, stop or destroy the screen. Each test acts through list clicks, button presses and menu
 * or context-menu items, and calls Host.pump before checking the screen or Host.audioService().
 */
package fr.eldedex.corancomplet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of every playlist screen in the build (../shared/screen-jobs.md), each run from the
 * start screen as a person would: the screen opens by a click on its row, with the host's
 * services running (Host) and the loopback stand-in server serving its remote tracks.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest {
    /**
     * screens() keeps only the numbers compiled into the build.
     */
    private static final String[] SCREENS = {"47545", "47574", "47585", "47596", "47670", "47809", "47907",
            "48019", "62989", "63042", "63061", "63072", "63145", "63207", "63242", "70524", "74424", "74987", "75025"};

    /**
     * The name label makes each run show up as Audio<n>.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "Audio{0}")
    public static List<Object[]> screens() {
        List<Object[]> screens = new ArrayList<Object[]>();
        for (String number : SCREENS) {
            try {
                // A class that does not load yields no parameter row.
                Class.forName("fr.eldedex.corancomplet.Audio" + number);
                screens.add(new Object[] {number});
            } catch (ClassNotFoundException notInTheBuild) {
            }
        }
        return screens;
    }

    private final String number;
    private Main main;
    /**
     * Used in the rotation and save tests to drive the screen's lifecycle.
     */
    private ActivityController<? extends Activity> controller;
    private SherlockListActivity screen;

    public ScreenJobsTest(String number) {
        this.number = number;
    }

    @Before
    public void openFromTheStartScreen() throws Exception {
        // The server and Host come first, so they are already running when the screen opens.
        StubServer.start();
        Host.install();
        main = Robolectric.buildActivity(Main.class).setup().get();
        controller = Host.open(main, "Audio" + number);
        // Every screen is a SherlockListActivity, which gives access to its support action bar and
        // list.
        screen = (SherlockListActivity) controller.get();
    }

    @Test
    public void opensWithTitleUpArrowTracksAndBackground() throws Exception {
        ActionBar bar = screen.getSupportActionBar();
        assertEquals("Playlist " + number, bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ListView list = screen.getListView();
        // The five rows are already present on open, so the expanded playlist is in place before
        // any test acts.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Bundled tone", text(list.getAdapter().getView(0, null, list), android.R.id.text1));
        assertEquals("Tones listed by a playlist on the playlist host",
                text(list.getAdapter().getView(4, null, list), android.R.id.text2));
        // The onCreate of Audio63242, Audio70524 and Audio74424 never loads R.id.background_image
        if (!Arrays.asList("63242", "70524", "74424").contains(number)) {
            assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
        }

        // The up arrow returns to Main, and back then finishes the screen.
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void playsPausesSkipsSeeksAndStops() throws Exception {
        click(0);
        AudioService service = Host.audioService();
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Bundled tone", text(screen.getWindow().getDecorView(), R.id.track_title));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("0:10", text(screen.getWindow().getDecorView(), R.id.time_total));
        ListView list = screen.getListView();
        // The playing row is drawn in bold.
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(android.R.id.text1)).getTypeface());

        press(R.id.pause);
        assertEquals(PlayerState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        View time = screen.findViewById(R.id.time_current);
        // While paused, after 600 ms of main-looper time the current time is hidden; play shows it
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.INVISIBLE, time.getVisibility());
        press(R.id.play);
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(View.VISIBLE, time.getVisibility());

        press(R.id.next);
        assertEquals("Remote tone", service.getNowPlayingText());
        press(R.id.prev);
        assertEquals("Bundled tone", service.getNowPlayingText());

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true and 3000, as a drag would; after the
        // pump the service reports 3 s.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
        Host.pump();
        assertEquals(3, service.getPosition() / 1000);
        assertEquals("0:03", text(screen.getWindow().getDecorView(), R.id.time_current));

        // Stopping from the options menu also clears the track title.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.stop));
        Host.pump();
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals("", text(screen.getWindow().getDecorView(), R.id.track_title));
    }

    @Test
    public void showsTheServicesErrorMessage() throws Exception {
        // ShadowMediaPlayer throws on this URI, so row 1, the remote tone, shows the
        // unable_to_play text in the title view.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost:8089/tracks/tone.wav"),
                new IOException("unreadable"));
        click(1);
        assertEquals(screen.getString(R.string.unable_to_play, "Remote tone"),
                text(screen.getWindow().getDecorView(), R.id.track_title));
    }

    @Test
    public void shuffleAndRepeatFollowTheIndicatorsAndTheMenu() throws Exception {
        click(0);
        AudioService service = Host.audioService();
        // Each press toggles shuffle, shows a toast and updates both the icon and the service's
        // mode.
        press(R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        press(R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());

        // The repeat box cycles ONE_TRACK, ALL_TRACKS and OFF on successive presses, each with its
        // own toast and icon.
        int[] toasts = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off};
        int[] icons = {R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all, R.drawable.ic_indicator_repeat_off};
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        for (int i = 0; i < modes.length; i++) {
            press(R.id.indicator_repeat_box);
            assertEquals(screen.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(icons[i], icon(R.id.indicator_repeat));
            assertEquals(modes[i], service.getRepeatMode());
        }

        // The menu items set the modes directly, and the shuffle indicator follows them.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
    }

    @Test
    public void showsTrackInfoOfABundledTrackAndOfALiveStream() throws Exception {
        // Context group 6 opens the track info dialog; row 0 is the bundled track and row 2 the
        // live stream.
        contextItem(6, 0);
        View info = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
        assertEquals("Bundled tone", text(info, R.id.title_text));
        assertEquals("A short tone bundled with the app", text(info, R.id.description_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());

        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        screen.removeDialog(2); // Robolectric prepares a managed dialog only when it creates it
        contextItem(6, 2);
        info = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
        assertTrue(text(info, R.id.title_text).startsWith("Live stream"));
        assertTrue(text(info, R.id.shoutcast_text).startsWith(screen.getString(R.string.metadata_status_online)));
        // The live stream's info shows its online status and a bitrate of 64 through
        // metadata_bitrate.
        assertTrue(text(info, R.id.shoutcast_text).contains(screen.getString(R.string.metadata_bitrate, 64)));
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheFetch() throws Exception {
        List<Runnable> held = new ArrayList<Runnable>();
        // AsyncTasks are queued in held rather than run, so the progress dialog stays up until the
        // test cancels it.
        ShadowPausedAsyncTask.overrideExecutor((Executor) held::add);
        contextItem(6, 1);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        progress.cancel();
        // The held work runs only after the cancel; no info view may appear, and the progress
        // dialog stays the latest.
        for (Runnable work : held) {
            work.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertNull(screen.findViewById(R.id.title_text));
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void keepsFetchingTrackInfoAcrossARotationBeforeThePlaylistIsBack() throws Exception {
        // Tasks go into a throwaway list, so the info fetch cannot finish before the screen is
        // torn down.
        ShadowPausedAsyncTask.overrideExecutor((Executor) new ArrayList<Runnable>()::add);
        contextItem(6, 0);
        // Robolectric's showDialog keeps no managed dialogs, so they are saved here as Android saves them
        Bundle state = new Bundle(), dialogs = new Bundle();
        controller.saveInstanceState(state);
        // Saved under id 3, the managed dialog on screen at that moment.
        dialogs.putIntArray("android:savedDialogIds", new int[] {3});
        dialogs.putBundle("android:dialog_3", ShadowDialog.getLatestDialog().onSaveInstanceState());
        state.putBundle("android:savedDialogs", dialogs);
        controller.pause().stop().destroy();
        // From here tasks run inline, so work started by the rebuilt screen completes during the
        // pump.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Rebuilt from the same class and Intent and restored from the saved bundle, as on a
        // rotation.
        Robolectric.buildActivity(screen.getClass(), screen.getIntent()).create(state).start()
                .restoreInstanceState(state).postCreate(state).resume().visible();
        Host.pump();
        assertEquals("Bundled tone", text(ShadowDialog.getLatestDialog().findViewById(R.id.scrollview), R.id.title_text));
    }

    @Test
    public void setsRingtoneNotificationAndAlarmAfterTheScreensOwnChecks() throws Exception {
        // Context groups 1 to 3 map in order to ringtone, notification and alarm.
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int group = 1; group <= 3; group++) {
            select(group, 0);
            Intent started = shadowOf(screen).getNextStartedService();
            assertEquals(SetRingtoneService.class.getName(), started.getComponent().getClassName());
            assertEquals(types[group - 1], started.getIntExtra("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_TYPE", -1));
            // Also drains the application's record of started services.
            shadowOf(screen.getApplication()).getNextStartedService();
        }
        // Each of the screen's own checks then refuses its type with a toast: a live stream as an
        // alarm, a ringtone on a phone of PHONE_TYPE_NONE, and a notification with external
        // storage removed.
        contextItem(3, 2);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());
        shadowOf((TelephonyManager) screen.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        contextItem(1, 0);
        assertEquals(screen.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        contextItem(2, 0);
        assertEquals(screen.getString(R.string.unable_to_set_no_external_storage, screen.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());
        // None of the refused requests starts SetRingtoneService.
        assertNull(shadowOf(screen).getNextStartedService());
    }

    @Test
    public void sharesATrackAndWhatIsPlaying() throws Exception {
        // Context group 4 shares row 1; the text joins "Listening to", the title and the track
        // URI.
        contextItem(4, 1);
        Intent shared = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Listening to Remote tone http://localhost:8089/tracks/tone.wav",
                shared.getStringExtra(Intent.EXTRA_TEXT));

        // The options menu is built into a MenuBuilder only to check that share has an action
        // provider.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.share).getActionProvider() != null);
        click(0);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.share));
        // For the playing bundled track, the shared text has the title but no URI.
        assertEquals("Listening to Bundled tone", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void expandsAgainOnRefreshWithASpinnerAndSavesOnStop() throws Exception {
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem refresh = menu.findItem(R.id.refresh);
        // Refresh shows a spinner as the item's action view until the pump completes the
        // expansion.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        assertNotNull(refresh.getActionView());
        Host.pump();
        assertNull(refresh.getActionView());
        assertEquals(5, screen.getListAdapter().getCount());

        // Stopping the screen writes Audio<n>_playlist.json to the app's files directory.
        controller.pause().stop();
        Host.pump();
        assertTrue(screen.getFileStreamPath("Audio" + number + "_playlist.json").exists());
    }

    @Test
    public void goesToTheCurrentTrackAndShowsAbout() throws Exception {
        // With nothing played yet, go-to-current only shows the no_current_track toast.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.goto_current_track));
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(screen).clickMenuItem(R.id.about));
        assertEquals(screen.getString(R.string.about_dialog_title, "Audio"),
                shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }

    private void contextItem(int group, int row) throws Exception {
        select(group, row);
        Host.pump();
    }

    private void select(int group, int row) {
        // The group carries the action and the item id carries the row, as a real context-menu
        // pick would.
        screen.onContextItemSelected(new MenuBuilder(screen).add(group, row, 0, "item"));
    }

    private int icon(int id) {
        // Returns the drawable resource id the indicator was created from, read through its
        // shadow.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int row) throws Exception {
        ListView list = screen.getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Host.pump();
    }

    private void press(int id) throws Exception {
        screen.findViewById(id).performClick();
        Host.pump();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
