package fr.eldedex.corancomplet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its uri (an asset name or a URL, also the cache key), its title and
 * description from the screen's arrays, its type, and artist, album and year strings (empty when
 * unknown). Parcelable so that it can travel in a Bundle or an Intent.
 */
public class AudioItem implements Parcelable {
    private final String uri;
    private final String title;
    private final String description;
    private final TrackType type;
    private final String artist;
    private final String album;
    private final String year;

    AudioItem(String uri, String title, String description, TrackType type) {
        this(uri, title, description, type, "", "", "");
    }

    AudioItem(String uri, String title, String description, TrackType type, String artist, String album, String year) {
        // Null strings become "", so the getters never return null, even after a parcel round trip
        // of nulls.
        this.uri = uri != null ? uri : "";
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        // A null type falls back to ASSET.
        this.type = type != null ? type : TrackType.ASSET;
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
    }

    /** An item with an empty uri, which matches no real item. */
    public static AudioItem empty() { return new AudioItem("", "", "", TrackType.ASSET); }

    public String getUri() { return uri; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public TrackType getType() { return type; }
    public String getArtist() { return artist; }
    public String getAlbum() { return album; }
    public String getYear() { return year; }

    /** True for a web address, which the now-playing and share texts show. */
    public boolean hasShareableUri() { return uri.startsWith("http://") || uri.startsWith("https://"); }

    /** Bundled in the app's assets (under the playlist's folder). */
    public boolean isAsset() { return type == TrackType.ASSET; }

    /** A remote file that the cache service can download. */
    public boolean isCacheable() { return type == TrackType.REMOTE && hasShareableUri(); }

    /** The same track: same uri and type. */
    public boolean isSameAs(AudioItem other) {
        // An empty uri never matches, not even another empty item, so empty() matches nothing.
        return other != null && uri.length() > 0 && uri.equals(other.uri) && type == other.type;
    }

    /** Null-safe isSameAs; two nulls are not the same track. */
    public static boolean isSame(AudioItem a, AudioItem b) { return a != null && a.isSameAs(b); }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is uri, title, description, type, artist, album, year; createFromParcel
        // must read in that same order.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates these arguments from left to right, so the reads follow the write
            // order.
            return new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.parse(in.readString()),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) { return new AudioItem[size]; }
    };
}
