package fr.eldedex.corancomplet;

/** How the player gets a remote track; only streaming is used. */
public enum PlayerType {
    /**
     * The only constant, so every remote track is streamed.
     */
    STREAM
}
