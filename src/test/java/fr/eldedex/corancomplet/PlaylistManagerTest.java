/*
 * Drives each screen's Audio<n>_PlaylistManager service with its own LOAD, SAVE, EXPAND and CANCEL
 * intents, then checks the broadcasts it sent and the static state it keeps. Manager classes are
 * found by name and their static methods called by name and argument count, so one test body runs
 * for every number in SCREENS. Results are read from the Robolectric application shadow, and only
 * among broadcasts sent after an index recorded before each step, so earlier screens' broadcasts
 * cannot match. Tests that start StubServer rely on stopServer to shut it after each test.
 */
package fr.eldedex.corancomplet;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each screen's playlist manager, driven with the screens' own actions and extras. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Each number names an Audio<n>_PlaylistManager class, its Audio<n> action prefix and its
     * Audio<n>_track_* arrays, as used below.
     */
    static final String[] SCREENS = {"47545", "47574", "47585", "47596", "47670", "47809", "47907", "48019", "62989",
            "63042", "63061", "63072", "63145", "63207", "63242", "70524", "74424", "74987", "75025"};
    /**
     * All managers share the EXTRA prefix, while each action carries the screen's own
     * Audio<n>.PlaylistManager prefix.
     */
    private static final String PKG = "fr.eldedex.corancomplet.", EXTRA = PKG + "PlaylistManager.extra.";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() { StubServer.stop(); }

    /**
     * A number with no manager class throws ClassNotFoundException, which fails the test rather
     * than skipping that screen.
     */
    private static Class<?> manager(String n) throws Exception { return Class.forName(PKG + "Audio" + n + "_PlaylistManager"); }

    /**
     * Invokes the first declared method matching both name and argument count with a null
     * receiver, so the target must be static; setAccessible lets it reach private ones.
     */
    private static Object call(String n, String method, Object... args) throws Exception {
        for (java.lang.reflect.Method m : manager(n).getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) { m.setAccessible(true); return m.invoke(null, args); }
        }
        // Reached when no method has that name with that many parameters.
        throw new NoSuchMethodException(method);
    }

    /**
     * An explicit Intent to the manager class; file may be null, as for CANCEL, in which case
     * FILENAME is put as a null String.
     */
    private Intent request(String n, String action, String file) throws Exception {
        return new Intent(PKG + "Audio" + n + ".PlaylistManager.action." + action, null, app, manager(n))
                .putExtra(EXTRA + "FILENAME", file);
    }

    /**
     * EXPAND needs the resource ids of the screen's four track arrays, and SAVE_AFTER_EXPANDING
     * makes a PLAYLIST_SAVED broadcast follow.
     */
    private Intent expandRequest(String n) throws Exception {
        Intent intent = request(n, "EXPAND", "Audio" + n + "_playlist.json").putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        for (String kind : new String[] {"FILES", "TITLES", "DESCRIPTIONS", "TRACK_TYPES"}) {
            // For n = 47545, TRACK_TYPES maps to Audio47545_track_types and FILES to
            // Audio47545_track_files.
            String array = "Audio" + n + "_track_" + (kind.equals("TRACK_TYPES") ? "types" : kind.toLowerCase());
            // The field names are built at run time, so the ids are read from the generated
            // R.array class by reflection.
            intent.putExtra(EXTRA + kind + "_RES_ID", R.array.class.getField(array).getInt(null));
        }
        return intent;
    }

    /** The screen's playlist before EXPAND, built as its expandPlaylist() does. */
    private Playlist screenPlaylist(String n) {
        // The playlist has no tracks yet; expandFetchesThePlaylistEntryThenSaves checks its size
        // is 0.
        return new PlaylistExpander(app).setId("Audio" + n + "/playlist_391880_62321_" + n).setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(PlaylistMode.SEQUENTIAL).setRepeatMode(RepeatMode.ALL_TRACKS).setOwner(PKG + "Audio" + n).build();
    }

    /** The broadcasts sent since index from, by last word of their action. */
    private Intent broadcast(int from, String event) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scanning backwards returns the latest match at or after from, and null when there is
        // none.
        for (int i = sent.size() - 1; i >= from; i--) {
            if (sent.get(i).getAction().endsWith(".broadcast." + event)) {
                // Every match must also carry CATEGORY_DEFAULT, or the test fails here.
                assertTrue(sent.get(i).hasCategory(Intent.CATEGORY_DEFAULT));
                return sent.get(i);
            }
        }
        return null;
    }

    /**
     * Taken before a step so that broadcast() searches only what that step sent.
     */
    private int sentCount() { return shadowOf(app).getBroadcastIntents().size(); }

    @Test
    public void saveThenLoadGivesBackTheTracksModesAndCurrentTrack() throws Exception {
        for (String n : SCREENS) {
            // The track-type strings "asset" and "remote" must come back as an asset item and a
            // cacheable item.
            Playlist saved = new PlaylistExpander("Audio" + n + "/list", "")
                    .setTracks(new String[] {"a.wav", "http://localhost:8089/b.wav"}, new String[] {"A", "B"}, new String[] {"a", "b"}, new String[] {"asset", "remote"})
                    .setPlaylistMode(PlaylistMode.SHUFFLE).setRepeatMode(RepeatMode.ONE_TRACK).setOwner("owner").build();
            // Index 1 is set so that the load can be checked to restore the current item, the
            // remote b.wav.
            saved.setCurrentIndex(1);
            call(n, "setCurrentPlaylist", saved);
            int from = sentCount();
            Services.start(manager(n), request(n, "SAVE", n + ".json"));
            assertEquals(n, n + ".json", broadcast(from, "PLAYLIST_SAVED").getStringExtra(EXTRA + "FILENAME"));
            // The cast passes null as a single vararg; a bare null would make args itself null and
            // args.length would throw.
            call(n, "setCurrentPlaylist", (Object) null);
            // LOAD reuses from, since the SAVE broadcast lies after it too and names differ.
            Services.start(manager(n), request(n, "LOAD", n + ".json"));
            assertNotNull(n, broadcast(from, "PLAYLIST_LOADED"));
            assertEquals(PlaylistStatus.FRESH, call(n, "getStatus", app));
            Playlist loaded = (Playlist) call(n, "getCurrentPlaylist");
            assertTrue(n, loaded.isSamePlaylist(saved) && !loaded.isIdentical(saved));
            assertEquals(2, loaded.size());
            assertEquals("http://localhost:8089/b.wav", loaded.getCurrentItem().getUri());
            assertTrue(loaded.getItem(1).isCacheable() && loaded.getItem(0).isAsset());
            assertEquals("B", loaded.getItem(1).getTitle());
            assertEquals(PlaylistMode.SHUFFLE, loaded.getPlaylistMode());
            assertEquals(RepeatMode.ONE_TRACK, loaded.getRepeatMode());
            assertEquals("owner", loaded.getOwner());
            // The folder must equal the Audio<n> prefix of the id given to PlaylistExpander.
            assertEquals("Audio" + n, loaded.getFolder());
        }
    }

    @Test
    public void loadOfAMissingOrStaleFileIsNotLoaded() throws Exception {
        for (String n : SCREENS) {
            int from = sentCount();
            Services.start(manager(n), request(n, "LOAD", "missing.json"));
            Intent notLoaded = broadcast(from, "PLAYLIST_NOT_LOADED");
            // A missing file is reported in the STATUS extra, with the requested name echoed in
            // FILENAME.
            assertEquals(n, "NOT_FOUND", notLoaded.getStringExtra(EXTRA + "STATUS"));
            assertEquals("missing.json", notLoaded.getStringExtra(EXTRA + "FILENAME"));
            // A failed load must not leave the manager marked as loading or expanding.
            assertTrue(n, !(Boolean) call(n, "isLoadingOrExpanding", app));
            Playlist old = screenPlaylist(n);
            // Pushed back 90,000,000 ms, that is 25 hours, which the default age limit is expected
            // to reject.
            old.setTimestamp(System.currentTimeMillis() - 90000000L);
            call(n, "setCurrentPlaylist", old);
            Services.start(manager(n), request(n, "SAVE", "old.json"));
            // Reset so that the earlier NOT_FOUND broadcast for missing.json cannot satisfy the
            // STALE check.
            from = sentCount();
            Services.start(manager(n), request(n, "LOAD", "old.json"));
            assertEquals(n, "STALE", broadcast(from, "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
            // With MAX_AGE_MILLISECS 0 the same 25-hour-old file must load, so 0 must not act as a
            // zero-age limit.
            Services.start(manager(n), request(n, "LOAD", "old.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L));
            assertNotNull(n, broadcast(from, "PLAYLIST_LOADED"));
        }
    }

    @Test
    public void expandFetchesThePlaylistEntryThenSaves() throws Exception {
        StubServer.start();
        for (String n : SCREENS) {
            // The check is only meaningful if the screen's own arrays allow expansion.
            assertTrue(Playlist.isExpandable(app, R.array.class.getField("Audio" + n + "_track_types").getInt(null),
                    R.array.class.getField("Audio" + n + "_track_files").getInt(null)));
            Playlist before = screenPlaylist(n);
            assertEquals(0, before.size());
            call(n, "setCurrentPlaylist", before);
            int from = sentCount();
            Services.start(manager(n), expandRequest(n));
            // PLAYLIST_EXPANDED names the expanded playlist by the id set in screenPlaylist.
            assertEquals(n, before.getId(), broadcast(from, "PLAYLIST_EXPANDED").getStringExtra(EXTRA + "PLAYLIST_ID"));
            assertNotNull(n, broadcast(from, "PLAYLIST_SAVED"));
            Playlist expanded = (Playlist) call(n, "getCurrentPlaylist");
            assertEquals(5, expanded.size());
            assertTrue(expanded.getItem(0).isAsset() && expanded.getItem(2).getType().isLiveStream());
            assertEquals("http://localhost:8089/tracks/tone3.wav", expanded.getUriAt(4));
            assertEquals("Second tone", expanded.getItem(3).getTitle());
            // The repeat mode and owner set before expansion must survive it.
            assertEquals(RepeatMode.ALL_TRACKS, expanded.getRepeatMode());
            assertEquals(PKG + "Audio" + n, expanded.getOwner());
        }
    }

    @Test
    public void expandWithAFailingFetchOrNoPlaylistIsAnError() throws Exception {
        // The server is started on an empty temporary folder, under which the fetch must fail.
        StubServer.start(folder.getRoot());
        for (String n : SCREENS) {
            call(n, "setCurrentPlaylist", screenPlaylist(n));
            int from = sentCount();
            Services.start(manager(n), expandRequest(n));
            assertNull(n, broadcast(from, "PLAYLIST_EXPANDED"));
            assertEquals(n, "ERROR_EXPANDING", broadcast(from, "ERROR").getStringExtra(EXTRA + "STATUS"));
            // With no current playlist at all, EXPAND must also end in ERROR_EXPANDING.
            call(n, "setCurrentPlaylist", (Object) null);
            Services.start(manager(n), expandRequest(n));
            assertEquals(n, PlaylistStatus.ERROR_EXPANDING, call(n, "getStatus", app));
        }
    }

    /** The CANCEL that the playlist host sends to the manager while it fetches. */
    private volatile Intent cancel;
    /**
     * Both fields are volatile because the HTTP handler reads them on the server's thread while
     * the test thread sets them for each screen.
     */
    private volatile ServiceController<? extends IntentService> fetching;

    @Test
    public void cancelStopsAnExpansion() throws Exception {
        // The /playlists/ handler delivers CANCEL to the running service during the request and
        // then answers 404, so the cancel arrives mid-fetch.
        StubServer.start(folder.getRoot()).createContext("/playlists/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Start id 2 makes this a further start of the same service instance.
                fetching.get().onStartCommand(cancel, 0, 2);
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        for (String n : SCREENS) {
            call(n, "setCurrentPlaylist", screenPlaylist(n));
            int from = sentCount();
            cancel = request(n, "CANCEL", null);
            fetching = Services.create(manager(n), expandRequest(n));
            // Runs the queued EXPAND on the service's worker; the handler fires while it does.
            Services.idle(Services.worker(fetching.get()));
            assertEquals(n, "CANCELLED_EXPANDING", broadcast(from, "ERROR").getStringExtra(EXTRA + "STATUS"));
            assertNull(n, broadcast(from, "PLAYLIST_EXPANDED"));

            from = sentCount();
            // A second EXPAND to the same instance is cancelled again by the handler; only its own
            // broadcasts, counted from the new from, are checked.
            fetching.get().onStartCommand(expandRequest(n), 0, 3);
            Services.idle(Services.worker(fetching.get()));
            assertEquals(n, PlaylistStatus.CANCELLED_EXPANDING, call(n, "getStatus", app));
            // One ERROR broadcast per round, not one for the cancel and another for the 404.
            assertEquals(n, 1, shadowOf(app).getBroadcastIntents().subList(from, sentCount()).stream()
                    .filter(sent -> sent.getAction().endsWith(".broadcast.ERROR")).count());
        }
    }
}
