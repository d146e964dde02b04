package fr.eldedex.corancomplet;

/** Play order of a playlist, saved by name under PLAYLIST_MODE. */
public enum PlaylistMode {
    /**
     * Saved by name and read back with valueOf, so renaming a constant makes saved playlists fail
     * to load.
     */
    SEQUENTIAL, SHUFFLE
}
