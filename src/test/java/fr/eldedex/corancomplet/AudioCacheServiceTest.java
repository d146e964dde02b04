/*
 * Drives AudioCacheService end to end under Robolectric against a loopback StubServer that serves
 * a generated tone plus an HTML page and a slow stream. Intents that the service and its helpers
 * start are only queued, so deliver runs each one by hand and await keeps delivering and idling
 * the main looper until a condition holds. The services map plays the system's part of keeping one
 * instance per service class, so create and deliver must share it. Tests cover a download and its
 * repeat, failures, cancelling, deleting, and saving and reloading the index.
 */
package fr.eldedex.corancomplet;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AudioCacheService as the screens use it: started with its DOWNLOAD and DELETE actions, or bound
 * through ServiceBinder. Every service it starts (FileDownloader, AudioCacheSaver,
 * AudioCacheLoader) is run for real, against the stand-in server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Action, broadcast and extra names are these prefixes plus a suffix, e.g. "DOWNLOAD",
     * "DOWNLOADED" or "FROM_URI".
     */
    private static final String ACTION = "fr.eldedex.corancomplet.AudioCache.action.";
    private static final String BROADCAST = "fr.eldedex.corancomplet.AudioCache.broadcast.";
    private static final String EXTRA = "fr.eldedex.corancomplet.extra.";

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by class name; create puts the service under test here so intents started for that
     * class reach it and not a fresh instance.
     */
    private final Map<String, Service> services = new HashMap<String, Service>();
    private final byte[] tone = new byte[20000];
    private String base;
    private int startId;

    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each byte is i * 7 cut to 8 bits, e.g. index 40 gives 280, stored as 24; the varied
        // pattern lets the byte-for-byte check catch shifted or lost chunks.
        for (int i = 0; i < tone.length; i++) tone[i] = (byte) (i * 7);
        File tracks = folder.newFolder("www", "tracks");
        Files.write(new File(tracks, "tone.wav").toPath(), tone);
        // The tests fetch the file written above as /tracks/tone.wav from this server.
        HttpServer server = StubServer.start(new File(folder.getRoot(), "www"));
        // A 200 answer whose type is text/html; the download test expects it to end in ERROR.
        server.createContext("/page", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "<html><body>Not audio</body></html>".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        // Sends 200 chunks of 1000 bytes 25 ms apart, about 5 s in all; a length of 0 makes the
        // response chunked with no declared size, so a download can be caught while still
        // DOWNLOADING.
        server.createContext("/slow", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Content-Type", "audio/wav");
                exchange.sendResponseHeaders(200, 0);
                OutputStream out = exchange.getResponseBody();
                try {
                    for (int i = 0; i < 200; i++) {
                        out.write(tone, 0, 1000);
                        out.flush();
                        Thread.sleep(25);
                    }
                    out.close();
                } catch (IOException | InterruptedException e) {
                    exchange.close();
                }
            }
        });
        base = "http://localhost:" + StubServer.port();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * A first download with autoplay on must leave the full file, no .part file and a DOWNLOADED
     * broadcast; a repeat request must answer from the cache.
     */
    @Test
    public void downloadStoresTheFileMarksItCachedAndBroadcastsItsPath() throws Exception {
        String uri = base + "/tracks/tone.wav";
        AudioCacheService cache = start(download(uri, true));
        awaitState(cache, uri, CacheState.DOWNLOADED);

        String path = cache.getFilePath(uri);
        assertTrue(cache.isCached(uri));
        assertArrayEquals(tone, Files.readAllBytes(new File(path).toPath()));
        // The temporary .part file must be gone once the download is complete.
        assertFalse(new File(path + ".part").exists());
        Intent done = lastBroadcast("DOWNLOADED");
        assertEquals(uri, done.getStringExtra(EXTRA + "FROM_URI"));
        assertEquals(path, done.getStringExtra(EXTRA + "TO_PATH"));
        assertTrue(done.getBooleanExtra(EXTRA + "AUTOPLAY", false));

        // A second request finds the file: no download is started.
        app.startService(download(uri, false));
        // The repeat request is taken off the queue and delivered by hand; after an
        // ALREADY_IN_CACHE answer the status is READY, not DOWNLOADED.
        Intent next = shadowOf(app).getNextStartedService();
        deliver(next);
        assertNull(shadowOf(app).peekNextStartedService());
        Intent already = lastBroadcast("ALREADY_IN_CACHE");
        assertEquals(path, already.getStringExtra(EXTRA + "TO_PATH"));
        assertEquals(CacheState.READY, cache.getStatus(uri));
    }

    @Test
    public void anHtmlAnswerOrA404EndsInErrorWithNoFileKept() throws Exception {
        // Two failure shapes: a 200 answer of HTML and a 404 for a file the server lacks.
        // Broadcasts are cleared each round so the ERROR check sees only that round's.
        for (String uri : Arrays.asList(base + "/page", base + "/tracks/missing.wav")) {
            shadowOf(app).clearBroadcastIntents();
            AudioCacheService cache = start(download(uri, false));
            awaitState(cache, uri, CacheState.ERROR);
            assertFalse(cache.isCached(uri));
            assertFalse(new File(cache.getFilePath(uri)).exists());
            assertFalse(new File(cache.getFilePath(uri) + ".part").exists());
            assertNotNull(lastBroadcast("ERROR"));
        }
    }

    @Test
    public void cancellingARunningDownloadLeavesNoFile() throws Exception {
        String uri = base + "/slow";
        // bind gives the instance the binder hands out, needed for cancelDownload, a bound call.
        AudioCacheService cache = bind(start(download(uri, false)));
        awaitState(cache, uri, CacheState.DOWNLOADING);
        final File part = new File(cache.getFilePath(uri) + ".part");
        // Waits until bytes have reached the .part file, so the cancel hits a transfer in progress
        // and not one still connecting.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() { return part.length() > 0; }
        });

        cache.cancelDownload(uri);
        awaitState(cache, uri, CacheState.CANCELLED);
        assertFalse(part.exists());
        assertFalse(new File(cache.getFilePath(uri)).exists());
        assertFalse(cache.isCached(uri));
    }

    @Test
    public void deleteRemovesTheFileAndTheMark() throws Exception {
        String uri = base + "/tracks/tone.wav";
        AudioCacheService cache = start(download(uri, false));
        awaitState(cache, uri, CacheState.DOWNLOADED);
        File file = new File(cache.getFilePath(uri));

        // DELETE is queued like a screen's startService; awaitState delivers it, and a removed
        // file puts the status back to READY.
        app.startService(new Intent(ACTION + "DELETE", null, app, AudioCacheService.class).putExtra(EXTRA + "FROM_URI", uri));
        awaitState(cache, uri, CacheState.READY);
        assertFalse(file.exists());
        assertFalse(cache.isCached(uri));
        assertEquals(file.getPath(), lastBroadcast("DELETED").getStringExtra(EXTRA + "TO_PATH"));
    }

    @Test
    public void theIndexSavedUnderRequestLoadsNameIsLoadedBackByANewService() throws Exception {
        final String uri = base + "/tracks/tone.wav";
        final AudioCacheService first = bind(create());
        // Waits for LOADED so the download below goes into the loaded index and is not lost when
        // the load completes.
        first.requestLoad("Audio47545_cache.dat");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() { return lastBroadcastOrNull("LOADED") != null; }
        });
        assertTrue(first.download(uri, false, false));
        awaitState(first, uri, CacheState.DOWNLOADED);
        first.setProgress(uri, 1500);
        String path = first.getFilePath(uri);

        // Another screen's index: the first one is saved before it is loaded.
        first.requestLoad("Audio47574_cache.dat");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() { return !first.hasItem(uri) && lastBroadcastOrNull("SAVED") != null; }
        });
        assertEquals("Audio47545_cache.dat", lastBroadcast("SAVED").getStringExtra(EXTRA + "FILENAME"));

        // Emptying the map makes deliver build new helper services too, so nothing of the first
        // service's instances is reused.
        services.clear();
        final AudioCacheService second = bind(create());
        second.requestLoad("Audio47545_cache.dat");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() { return second.hasItem(uri); }
        });
        assertTrue(second.isCached(uri));
        assertEquals(path, second.getFilePath(uri));
        assertEquals(CacheState.DOWNLOADED, second.getStatus(uri));
        assertEquals(1500, second.getItem(uri).progress);
    }

    /**
     * The explicit component lets deliver read which service class the intent is for.
     */
    private Intent download(String uri, boolean autoPlay) {
        return new Intent(ACTION + "DOWNLOAD", null, app, AudioCacheService.class)
                .putExtra(EXTRA + "FROM_URI", uri).putExtra(EXTRA + "AUTOPLAY", autoPlay);
    }

    private AudioCacheService create() {
        // The service has run onCreate but no command yet.
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        services.put(AudioCacheService.class.getName(), service);
        return service;
    }

    private AudioCacheService start(Intent intent) {
        AudioCacheService service = create();
        // Robolectric only queues the started intent; deliver runs it on the instance just
        // registered.
        app.startService(intent);
        deliver(shadowOf(app).getNextStartedService());
        return service;
    }

    /** A screen's bound calls go to what its connection gets from the binder. */
    private AudioCacheService bind(AudioCacheService service) {
        // The binder's getService gives the object a screen's connection would call.
        return (AudioCacheService) ((ServiceBinder) service.onBind(new Intent(ACTION + "START"))).getService();
    }

    /** Runs a started service's command as the system would, creating the service once. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(Intent intent) {
        try {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                // The class is only known by name at run time, hence the raw cast; a helper is
                // created the first time an intent for it arrives.
                service = (Service) Robolectric.buildService((Class) Class.forName(name)).create().get();
                services.put(name, service);
            }
            // startId rises with each delivery over the whole test, so every command gets its own
            // id as under the system.
            service.onStartCommand(intent, 0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Delivers started services and main-thread work until the condition holds (at most 10 s). */
    private void await(Callable<Boolean> condition) throws Exception {
        // The 10 ms sleeps alone add up to 10 s over 1000 rounds; time spent delivering and idling
        // comes on top.
        for (int i = 0; i < 1000; i++) {
            // All queued starts are drained first, since delivering one may queue another.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) deliver(next);
            // Runs work posted to the main thread, such as broadcast receivers, before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("Timed out");
    }

    private void awaitState(final AudioCacheService cache, final String uri, final CacheState state) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() { return cache.getStatus(uri) == state; }
        });
    }

    private Intent lastBroadcastOrNull(String what) {
        // A copy of the recorded broadcasts, scanned from the end so the newest match is returned.
        List<Intent> sent = new ArrayList<Intent>(shadowOf(app).getBroadcastIntents());
        for (int i = sent.size() - 1; i >= 0; i--)
            if ((BROADCAST + what).equals(sent.get(i).getAction())) return sent.get(i);
        return null;
    }

    private Intent lastBroadcast(String what) {
        Intent intent = lastBroadcastOrNull(what);
        assertNotNull(what + " broadcast", intent);
        return intent;
    }
}
