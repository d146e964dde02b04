package fr.eldedex.corancomplet;

import java.util.Locale;

/**
 * Kind of a playlist entry, read from a screen's track_types array (names, any case):
 * ASSET is a file bundled under the app's assets, REMOTE an audio file on a web server (cacheable),
 * STREAM a live stream, and PLAYLIST a playlist file on a web server that the playlist manager
 * fetches and expands into its entries (see PlaylistExpander).
 */
public enum TrackType {
    ASSET, REMOTE, STREAM, PLAYLIST;

    /** A live stream: no ringtone, no caching, info from the stream status page. */
    public boolean isLiveStream() { return this == STREAM; }

    /** Played from the app itself, so there is nothing to download. */
    public boolean isLocal() { return this == ASSET; }

    /** Stands for several tracks that must be fetched before they can be shown. */
    public boolean isExpandable() { return this == PLAYLIST; }

    /** The type named by s; ASSET when s is null or names no type. */
    public static TrackType parse(String s) {
        if (s != null) {
            // Trimming and upper-casing let " stream " or "Stream" match STREAM. Locale.US keeps
            // "i" becoming "I" under a default locale such as Turkish.
            try { return valueOf(s.trim().toUpperCase(Locale.US)); } catch (IllegalArgumentException ignored) { }
        }
        // Also reached for "" or a misspelled name, since valueOf throws IllegalArgumentException
        // for both.
        return ASSET;
    }
}
