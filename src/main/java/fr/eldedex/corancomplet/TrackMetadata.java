package fr.eldedex.corancomplet;

/** The tags of a track, as shown in the track-info dialog; a missing tag is "". */
final class TrackMetadata {
    /**
     * Made through the builder, so every field is "" rather than null.
     */
    private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();

    private final String title, artist, album, year, duration, genre;

    /**
     * Stores the values as given. Only the builder turns null into "", so callers should build
     * through it.
     */
    TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /** The one instance with every tag "", given when a track can't be read. */
    static TrackMetadata empty() { return EMPTY; }

    String getTitle() { return title; }
    String getArtist() { return artist; }
    String getAlbum() { return album; }
    String getYear() { return year; }
}
