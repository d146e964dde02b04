package fr.eldedex.corancomplet;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of tracks with its current track, play order, modes and the player's state.
 * Built by PlaylistExpander, written and read by PlaylistStorage, and handed between the screen,
 * its playlist manager and the audio service as one shared object (not Parcelable).
 */
public class Playlist {
    private static final Random RANDOM = new Random();

    private final String id;
    private final String name;
    private final List<AudioItem> items;
    private ExpandMode expandMode = ExpandMode.AUTOMATIC;
    private String owner = "";
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;
    /**
     * -1 means there is no current track. setCurrentIndex does not check the range.
     */
    private int currentIndex = -1;
    /** Shuffled play order (item indexes); null in SEQUENTIAL mode or before the first shuffle. */
    private int[] order;
    /** When the tracks were built or expanded; kept through save and load to judge their age. */
    private long timestamp;

    Playlist(String id, String name, List<AudioItem> items) {
        this.id = id != null ? id : "";
        this.name = name != null ? name : "";
        // Copied, so later changes to the caller's list do not reach this playlist.
        this.items = new ArrayList<AudioItem>(items);
    }

    /**
     * True when the screen's track types name an expandable entry with a file, so that the
     * playlist must be expanded by the manager in the background instead of built on the spot.
     */
    public static boolean isExpandable(Context context, int typesArrayId, int filesArrayId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesArrayId);
        String[] files = resources.getStringArray(filesArrayId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            // Types and files are paired by index, and extra entries in the longer array are
            // ignored. An expandable type with an empty file name does not count.
            if (TrackType.parse(types[i]).isExpandable() && files[i].length() > 0) return true;
        }
        return false;
    }

    /** Called before the screens compare their playlist with the service's; nothing to prepare. */
    public static void checkState() { }

    public String getId() { return id; }
    public String getName() { return name; }

    /** Asset folder of the bundled tracks: the id's part before its first '/' (the screen's name). */
    public String getFolder() {
        int slash = id.indexOf('/');
        // For example, "abc/12" gives "abc", and an id with no '/' gives "".
        return slash < 0 ? "" : id.substring(0, slash);
    }

    public ExpandMode getExpandMode() { return expandMode; }
    void setExpandMode(ExpandMode expandMode) { if (expandMode != null) this.expandMode = expandMode; }
    public String getOwner() { return owner; }
    void setOwner(String owner) { this.owner = owner != null ? owner : ""; }
    long getTimestamp() { return timestamp; }
    void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    /** The same logical playlist (same id), whichever instance holds it. */
    public boolean isSamePlaylist(Playlist other) { return other != null && id.equals(other.id); }

    /** The very same instance. */
    public boolean isIdentical(Object other) { return this == other; }

    /** Shares this play order, which only the same instance does. */
    public boolean hasSameOrder(Playlist other) { return this == other; }

    public int size() { return items.size(); }

    public boolean isValidIndex(int index) { return index >= 0 && index < items.size(); }

    /** The item at index, or null when out of range. */
    public AudioItem getItem(int index) { return isValidIndex(index) ? items.get(index) : null; }

    /** The uri (cache key) of the item at index, or null when out of range. */
    public String getUriAt(int index) { AudioItem item = getItem(index); return item != null ? item.getUri() : null; }

    public int getCurrentIndex() { return currentIndex; }
    public void setCurrentIndex(int index) { currentIndex = index; }
    /**
     * Negative indexes are never current, so -1 matches no row.
     */
    public boolean isCurrentIndex(int index) { return index >= 0 && index == currentIndex; }
    public AudioItem getCurrentItem() { return getItem(currentIndex); }

    public int indexOf(AudioItem item) {
        // The first match wins.
        for (int i = 0; i < items.size(); i++) if (items.get(i).isSameAs(item)) return i;
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) if (items.get(i).getUri().equals(uri)) return i;
        return -1;
    }

    public PlaylistMode getPlaylistMode() { return playlistMode; }

    /** SEQUENTIAL drops the shuffled order; SHUFFLE keeps it, and shuffle() makes a new one. */
    public void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode != null ? mode : PlaylistMode.SEQUENTIAL;
        if (playlistMode == PlaylistMode.SEQUENTIAL) order = null;
    }

    public RepeatMode getRepeatMode() { return repeatMode; }
    public void setRepeatMode(RepeatMode mode) { repeatMode = mode != null ? mode : RepeatMode.OFF; }
    public PlayerState getPlayerState() { return playerState; }
    public void setPlayerState(PlayerState state) { playerState = state != null ? state : PlayerState.Stopped; }

    /**
     * A new random play order, starting with the current track so that the others all come
     * after it. The items keep their places, so the rows are not moved.
     */
    public void shuffle() {
        List<Integer> list = new ArrayList<Integer>();
        // For example, 5 items with current 2 give an order like [2, 4, 0, 3, 1]. With no current
        // track, all items are shuffled.
        for (int i = 0; i < items.size(); i++) if (i != currentIndex) list.add(i);
        Collections.shuffle(list, RANDOM);
        if (isValidIndex(currentIndex)) list.add(0, currentIndex);
        order = new int[list.size()];
        for (int i = 0; i < order.length; i++) order[i] = list.get(i);
    }

    /**
     * Moves to the next track in play order. At the end a MANUAL move, or any move with
     * ALL_TRACKS, wraps to the first track; an AUTOMATIC move with OFF leaves no current track
     * (-1). An AUTOMATIC move with ONE_TRACK stays on the current track.
     */
    public void moveToNext(AdvanceReason reason) {
        int n = items.size();
        // ONE_TRACK blocks only automatic moves, so a MANUAL move still advances.
        if (reason != AdvanceReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) return;
        // With no current track, positionOf gives -1, so the move starts at position 0.
        int position = positionOf(currentIndex) + 1;
        if (position >= n) {
            // For example, with 3 items and the last one current, an AUTOMATIC move with OFF gives
            // -1, while a MANUAL move gives the first track in play order. An empty list always
            // gives -1.
            if (n == 0 || (reason != AdvanceReason.MANUAL && repeatMode != RepeatMode.ALL_TRACKS)) { currentIndex = -1; return; }
            position = 0;
        }
        currentIndex = indexAt(position);
    }

    /** Moves to the previous track in play order, wrapping from the first to the last. */
    public void moveToPrevious() {
        int n = items.size();
        if (n == 0) { currentIndex = -1; return; }
        // With no current track, the move lands on the last track in play order.
        int position = isValidIndex(currentIndex) ? positionOf(currentIndex) - 1 : n - 1;
        currentIndex = indexAt(position < 0 ? n - 1 : position);
    }

    private int[] playOrder() {
        if (playlistMode != PlaylistMode.SHUFFLE) return null;
        // Rebuilt when missing or when the item count has changed, so the order never points past
        // the list.
        if (order == null || order.length != items.size()) shuffle();
        return order;
    }

    /** Position of an item in play order; -1 when it has none. */
    private int positionOf(int index) {
        if (!isValidIndex(index)) return -1;
        int[] o = playOrder();
        if (o == null) return index;
        for (int i = 0; i < o.length; i++) if (o[i] == index) return i;
        return -1;
    }

    /**
     * In SEQUENTIAL mode, a position and an index are the same.
     */
    private int indexAt(int position) { int[] o = playOrder(); return o == null ? position : o[position]; }
}
