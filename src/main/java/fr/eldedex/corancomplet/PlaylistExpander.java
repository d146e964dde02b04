package fr.eldedex.corancomplet;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from a screen's four parallel arrays (files, titles, descriptions, track
 * types). Screens build with it on the spot when nothing is expandable; a playlist manager
 * rebuilds with it on its worker thread, where each PLAYLIST entry is expanded: its file is a
 * playlist fetched over HTTP and read line by line (M3U: one track URL a line, relative URLs
 * resolved against the playlist's, blank lines and '#' comments skipped, "#EXTINF:secs,title"
 * giving the next track's title). The expanded tracks are REMOTE items with the entry's
 * description. cancel() may come from another thread and stops the build and its fetch.
 */
public class PlaylistExpander {
    /**
     * Used as both the connect and the read timeout, so a server that stalls for 15 seconds fails
     * the build with an IOException.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private String id;
    private String name;
    private String[] files, titles, descriptions, types;
    private ExpandMode expandMode = ExpandMode.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String owner;
    /**
     * Volatile because cancel() runs on another thread; the building thread must see the flag, the
     * state and the open connection without locking.
     */
    private volatile TaskState state = TaskState.PENDING;
    private volatile boolean cancelled;
    /**
     * Set only while expand() has a fetch open, so cancel() can cut it off; cleared in expand's
     * finally.
     */
    private volatile HttpURLConnection connection;

    /** The screens' form; they hand their context to setTracks. */
    public PlaylistExpander(Context context) { }

    public PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public PlaylistExpander setId(String id) { this.id = id; return this; }

    /** Reads the four string arrays of the context's resources. */
    public PlaylistExpander setTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
        Resources r = context.getResources();
        return setTracks(r.getStringArray(filesId), r.getStringArray(titlesId), r.getStringArray(descriptionsId), r.getStringArray(typesId));
    }

    /** One entry per index of files; a missing title, description or type is empty. */
    public PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    public PlaylistExpander setExpandMode(ExpandMode mode) { expandMode = mode; return this; }
    public PlaylistExpander setPlaylistMode(PlaylistMode mode) { playlistMode = mode; return this; }
    public PlaylistExpander setRepeatMode(RepeatMode mode) { repeatMode = mode; return this; }

    /** Class name of the screen that owns the playlist. */
    public PlaylistExpander setOwner(String className) { owner = className; return this; }

    /**
     * The playlist, stamped with the build time; null when cancelled or when an expandable
     * entry can't be fetched (then isCancelled() or the FAILED state tells which). Without
     * setTracks the playlist is empty, ready to be expanded by the manager.
     */
    public Playlist build() {
        // A build cancelled before it starts returns null and leaves the state CANCELLED, not
        // RUNNING.
        if (cancelled) return null;
        state = TaskState.RUNNING;
        List<AudioItem> items = new ArrayList<AudioItem>();
        try {
            // With no files the loop never runs and the playlist is empty.
            for (int i = 0; files != null && i < files.length; i++) {
                // Checked before each entry, so a cancel between two fetches stops the next one
                // from starting.
                if (cancelled) return null;
                TrackType type = TrackType.parse(at(types, i));
                if (type.isExpandable()) items.addAll(expand(files[i], at(titles, i), at(descriptions, i)));
                else items.add(new AudioItem(files[i], at(titles, i), at(descriptions, i), type));
            }
        } catch (IOException e) {
            // A failure caused by cancel() keeps the CANCELLED state, so callers can tell it apart
            // from a real fetch error.
            if (!cancelled) state = TaskState.FAILED;
            return null;
        }
        // A cancel during the last entry still gives null, not a partial playlist.
        if (cancelled) return null;
        Playlist playlist = new Playlist(id, name, items);
        playlist.setExpandMode(expandMode);
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        playlist.setOwner(owner);
        playlist.setTimestamp(System.currentTimeMillis());
        state = TaskState.FINISHED;
        return playlist;
    }

    /** Stops build(): it returns null, and a fetch under way is cut off. */
    public void cancel() {
        cancelled = true;
        state = TaskState.CANCELLED;
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
    }

    public boolean isCancelled() { return cancelled; }
    public boolean isPending() { return state == TaskState.PENDING; }
    public boolean isRunning() { return state == TaskState.RUNNING; }

    /**
     * Shorter or null arrays read as empty; with two titles, index 3 gives "".
     */
    private static String at(String[] array, int i) { return array != null && i < array.length ? array[i] : ""; }

    /** Fetches the playlist at url and returns its tracks. */
    private List<AudioItem> expand(String url, String title, String description) throws IOException {
        List<AudioItem> entries = new ArrayList<AudioItem>();
        URL base = new URL(url);
        HttpURLConnection c = (HttpURLConnection) base.openConnection();
        // Published before the check below. A cancel() that ran before this store is caught by the
        // check, and one that runs after it disconnects c.
        connection = c;
        try {
            if (cancelled) throw new IOException("cancelled");
            c.setConnectTimeout(TIMEOUT_MILLIS);
            c.setReadTimeout(TIMEOUT_MILLIS);
            // Only 200 is accepted; any other final code fails the whole build.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
            BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
            String line, entryTitle = null;
            while ((line = reader.readLine()) != null) {
                if (cancelled) throw new IOException("cancelled");
                line = line.trim();
                // The title is whatever follows the first comma: "#EXTINF:123,Sura 1" gives "Sura
                // 1". The line itself is then skipped as a comment.
                if (line.startsWith("#EXTINF:") && line.indexOf(',') > 0) entryTitle = line.substring(line.indexOf(',') + 1).trim();
                if (line.length() == 0 || line.startsWith("#")) continue;
                entries.add(new AudioItem(new URL(base, line).toString(), entryTitle != null ? entryTitle : title, description, TrackType.REMOTE));
                // An EXTINF title names only the one track that follows it.
                entryTitle = null;
            }
            reader.close();
        } catch (RuntimeException e) {
            // A disconnect from cancel() can surface as a RuntimeException from the JDK client.
            if (cancelled) throw new IOException("cancelled", e);
            throw e;
        } finally {
            connection = null;
            // Runs on every path, including errors and cancels.
            c.disconnect();
        }
        return entries;
    }
}
