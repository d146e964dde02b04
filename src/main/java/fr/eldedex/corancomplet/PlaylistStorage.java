/*
 * Saves a playlist to a JSON file in the app's private storage and restores it from there. load
 * reads the whole file into a JSONObject and records its timestamp; readPlaylist then turns that
 * object into a Playlist and keeps it, so later calls return the same instance. save serializes
 * the playlist given to the constructor, copying its timestamp. The state field follows each call:
 * RUNNING while working, then FINISHED or FAILED, while a CANCELLED state set from another thread
 * makes readPlaylist stop with null and is not replaced by FINISHED at the end of load.
 */
package fr.eldedex.corancomplet;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist's file in the app's private files ("AudioNNNNN_playlist.json"): a JSON object with
 * timestamp, id, name, expandMode, playlistMode, repeatMode, owner, currentIndex and items, each
 * item {uri, title, description, type, artist, album, year}. The timestamp is the playlist's
 * build time, so a list that is saved again keeps its age. A manager may set state to CANCELLED
 * from another thread.
 */
public class PlaylistStorage {
    /** Build time of the loaded or saved playlist, in milliseconds. */
    public long timestamp;
    /**
     * Volatile so that a CANCELLED written by another thread is seen by the per-item check in
     * readPlaylist and by the last check in load.
     */
    public volatile TaskState state = TaskState.PENDING;
    private Playlist playlist;
    /**
     * Parsed file content, assigned by load before the timestamp is read, and left null when the
     * file is missing or is not valid JSON.
     */
    private JSONObject json;

    public PlaylistStorage() { }

    /**
     * This playlist is what save writes, and readPlaylist returns it unchanged, ignoring any
     * loaded JSON.
     */
    public PlaylistStorage(Playlist playlist) { this.playlist = playlist; }

    /** Reads the file; FileNotFoundException when there is none. Sets timestamp. */
    public void load(Context context, String name) throws IOException {
        state = TaskState.RUNNING;
        try {
            InputStream in = context.openFileInput(name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                // Stops on -1 at the end of the stream; with an 8192-byte buffer a read returns
                // either at least one byte or -1.
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            } finally {
                in.close();
            }
            // Decoding only after the whole file is read keeps a multi-byte UTF-8 character that
            // straddles two buffer reads intact.
            json = new JSONObject(bytes.toString("UTF-8"));
            // getLong throws JSONException when the key is absent, so a file without a timestamp
            // fails the load as a bad file.
            timestamp = json.getLong("timestamp");
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException("Bad playlist file " + name, e);
        }
        // A cancel that arrived during the read is kept, so isCancelled still reports it
        // afterwards.
        if (state != TaskState.CANCELLED) state = TaskState.FINISHED;
    }

    /** The playlist read by load; null when cancelled before it is done. */
    public Playlist readPlaylist(Context context) throws IOException {
        // Returns the playlist already held (from the constructor or an earlier call), or null
        // when load has produced no JSON.
        if (playlist != null || json == null) return playlist;
        try {
            JSONArray array = json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++) {
                // Checked before each item so a long list stops soon after a cancel; the partial
                // list is dropped and nothing is cached.
                if (state == TaskState.CANCELLED) return null;
                JSONObject o = array.getJSONObject(i);
                // Only uri is required; optString gives "" for any other missing field.
                items.add(new AudioItem(o.getString("uri"), o.optString("title"), o.optString("description"),
                        TrackType.parse(o.optString("type")), o.optString("artist"), o.optString("album"), o.optString("year")));
            }
            Playlist p = new Playlist(json.getString("id"), json.optString("name"), items);
            // A missing mode falls back to the default, but an unknown name makes valueOf throw
            // IllegalArgumentException, which the catch below reports as a bad file.
            p.setExpandMode(ExpandMode.valueOf(json.optString("expandMode", ExpandMode.AUTOMATIC.name())));
            p.setPlaylistMode(PlaylistMode.valueOf(json.optString("playlistMode", PlaylistMode.SEQUENTIAL.name())));
            p.setRepeatMode(RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name())));
            p.setOwner(json.optString("owner"));
            // -1 when the file stores no current index.
            p.setCurrentIndex(json.optInt("currentIndex", -1));
            // The timestamp read by load, so the restored list keeps its original build time
            // rather than the load time.
            p.setTimestamp(timestamp);
            playlist = p;
            return p;
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Bad playlist file", e);
        }
    }

    /** Writes the playlist given to the constructor. */
    public void save(Context context, String name) throws IOException {
        state = TaskState.RUNNING;
        try {
            // save requires the constructor that takes a playlist; with the other one p is null.
            Playlist p = playlist;
            JSONArray items = new JSONArray();
            for (int i = 0; i < p.size(); i++) {
                AudioItem item = p.getItem(i);
                items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getType().name())
                        .put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()));
            }
            // Copied from the playlist rather than taken from the clock, so saving an old list
            // again keeps its age.
            timestamp = p.getTimestamp();
            JSONObject o = new JSONObject().put("timestamp", timestamp).put("id", p.getId()).put("name", p.getName())
                    .put("expandMode", p.getExpandMode().name()).put("playlistMode", p.getPlaylistMode().name())
                    .put("repeatMode", p.getRepeatMode().name()).put("owner", p.getOwner())
                    .put("currentIndex", p.getCurrentIndex()).put("items", items);
            // MODE_PRIVATE replaces any earlier file of the same name.
            OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            try {
                out.write(o.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Set only after the stream has closed, so FINISHED means the whole file was written.
            state = TaskState.FINISHED;
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException("Can't write playlist " + name, e);
        }
    }

    public boolean isPending() { return state == TaskState.PENDING; }
    public boolean isRunning() { return state == TaskState.RUNNING; }
    public boolean isCancelled() { return state == TaskState.CANCELLED; }
    public boolean hasFailed() { return state == TaskState.FAILED; }
}
