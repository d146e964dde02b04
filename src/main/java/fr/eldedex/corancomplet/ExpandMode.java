package fr.eldedex.corancomplet;

/** When a playlist's expandable entries are expanded: AUTOMATIC, as soon as the screen needs it. */
public enum ExpandMode {
    /**
     * The only constant, so it is also Playlist's default expand mode.
     */
    AUTOMATIC
}
