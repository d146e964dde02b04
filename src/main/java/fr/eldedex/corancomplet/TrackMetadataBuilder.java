/*
 * Collects optional tags for a TrackMetadata. Every field starts as "" and each setter maps null
 * to "", so a built instance never holds null. Setters return the builder for chaining, and each
 * build call makes a new instance from the current values.
 */
package fr.eldedex.corancomplet;

/** Collects a track's tags; each setter stores "" for null. */
final class TrackMetadataBuilder {
    private String title = "", artist = "", album = "", year = "", duration = "", genre = "";

    private static String orEmpty(String s) { return s != null ? s : ""; }

    TrackMetadataBuilder setTitle(String s) { title = orEmpty(s); return this; }
    TrackMetadataBuilder setArtist(String s) { artist = orEmpty(s); return this; }
    TrackMetadataBuilder setAlbum(String s) { album = orEmpty(s); return this; }
    TrackMetadataBuilder setYear(String s) { year = orEmpty(s); return this; }
    TrackMetadataBuilder setDuration(String s) { duration = orEmpty(s); return this; }
    TrackMetadataBuilder setGenre(String s) { genre = orEmpty(s); return this; }

    TrackMetadata build() { return new TrackMetadata(title, artist, album, year, duration, genre); }
}
