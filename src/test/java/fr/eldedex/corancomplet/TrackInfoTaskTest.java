/*
 * Tests StreamInfoTask and RemoteInfoTask as AsyncTasks against the local HTTP server and
 * Robolectric's metadata registry. Both listeners append each value they receive to one list, so
 * tests check what came back, in what order and how many times. finish polls the main looper until
 * a task is done, and the server is stopped after each test.
 */
package fr.eldedex.corancomplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The track-info dialog's tasks, started as the screens start them. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
    /**
     * Shared by both listeners, so the index shows the order of delivery.
     */
    private final List<Object> delivered = new ArrayList<Object>();
    private final StreamInfoListener streamListener = new StreamInfoListener() {
        @Override public void onStreamInfo(StreamInfo info) { delivered.add(info); }
    };
    private final MetadataListener metadataListener = new MetadataListener() {
        @Override public void onMetadataLoaded(TrackMetadata metadata) { delivered.add(metadata); }
    };

    @After
    public void stopServer() { StubServer.stop(); }

    /** Runs the main looper until the task has delivered (or been dropped). */
    private static void finish(AsyncTask<?, ?, ?> task) throws InterruptedException {
        // Fails after 20 seconds rather than hanging.
        long end = System.currentTimeMillis() + 20000;
        while (task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // doInBackground runs on a real thread; idling the main looper runs the result or
            // cancellation posted there, after which the status becomes FINISHED.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(AsyncTask.Status.FINISHED, task.getStatus());
    }

    private static String stubUrl(String path) throws Exception {
        // start() returns the running server if there is one, so two calls in one test share it.
        StubServer.start();
        return "http://localhost:" + StubServer.port() + path;
    }

    @Test
    public void liveStreamStatusComesFromItsServer() throws Exception {
        String stream = stubUrl("/stream");
        HttpURLConnection[] listeners = new HttpURLConnection[2];
        try {
            for (int i = 0; i < listeners.length; i++) {
                listeners[i] = (HttpURLConnection) new URL(stream).openConnection();
                // Reading a byte waits until the stream handler has counted the listener, so both
                // are counted before the task asks for the status.
                assertTrue(listeners[i].getInputStream().read() >= 0);
            }
            StreamInfoTask task = new StreamInfoTask(streamListener);
            task.execute(new String[] { stream });
            finish(task);
            StreamInfo info = (StreamInfo) delivered.get(0);
            assertEquals("tone", info.getSongTitle());
            assertEquals(1, info.getStatus());
            assertEquals(2, info.getCurrentListeners());
            assertEquals(2, info.getPeakListeners());
            assertEquals(StreamStub.MAX_LISTENERS, info.getMaxListeners());
            // Both connections come from loopback, so there is one unique host.
            assertEquals(1, info.getUniqueListeners());
            // The status reports the file's byte rate times 8, integer-divided by 1000.
            assertEquals(64, info.getBitrate());
        } finally {
            // Disconnecting ends each player thread's write loop, which lowers the listener count.
            for (HttpURLConnection listener : listeners) if (listener != null) listener.disconnect();
        }
    }

    @Test
    public void unreachableStreamGivesTheEmptyValue() throws Exception {
        // Binding port 0 gets a free port; closing it leaves nothing listening there, so the
        // connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        StreamInfoTask task = new StreamInfoTask(streamListener);
        task.execute(new String[] { "http://localhost:" + closedPort + "/stream" });
        finish(task);
        assertEquals(1, delivered.size());
        // assertSame requires empty() to give the same instance each time.
        assertSame(StreamInfo.empty(), delivered.get(0));
    }

    @Test
    public void cancelledTaskDeliversNothing() throws Exception {
        StreamInfoTask task = new StreamInfoTask(streamListener);
        task.execute(new String[] { stubUrl("/stream") });
        // cancel(true) right after execute makes AsyncTask call onCancelled instead of
        // onPostExecute; finish still waits for FINISHED.
        task.cancel(true);
        finish(task);
        assertTrue(delivered.isEmpty());
    }

    @Test
    public void remoteTrackTagsComeBackAndAFailureGivesTheEmptyValue() throws Exception {
        String track = stubUrl("/tracks/tone.wav");
        // The registry is keyed by the URL string, so setting the retriever's data source to that
        // URL yields these tags.
        ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
        ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        String broken = stubUrl("/tracks/missing.wav");
        // Setting the data source to this URL, with empty headers, throws IllegalArgumentException
        // in the retriever.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken, new HashMap<String, String>()),
                new IllegalArgumentException("no such track"));

        RemoteInfoTask task = new RemoteInfoTask(metadataListener);
        task.execute(new String[] { track });
        // The tasks run one after the other, so index 0 holds the tags and index 1 the failure's
        // result.
        finish(task);
        RemoteInfoTask failing = new RemoteInfoTask(metadataListener);
        failing.execute(new String[] { broken });
        finish(failing);

        TrackMetadata metadata = (TrackMetadata) delivered.get(0);
        assertEquals("Tone", metadata.getTitle());
        assertEquals("Band", metadata.getArtist());
        assertEquals("Tones", metadata.getAlbum());
        assertEquals("2024", metadata.getYear());
        assertSame(TrackMetadata.empty(), delivered.get(1));
    }
}
