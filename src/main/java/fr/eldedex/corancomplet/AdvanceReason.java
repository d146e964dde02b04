package fr.eldedex.corancomplet;

/**
 * Why the playlist moves to the next track: MANUAL when the user asks for it, AUTOMATIC when the
 * current track has ended. Only AUTOMATIC honours RepeatMode.ONE_TRACK and stops at the end of a
 * list that does not repeat.
 */
public enum AdvanceReason {
    /**
     * Passing AUTOMATIC for a user skip would make ONE_TRACK replay the same track.
     */
    MANUAL, AUTOMATIC
}
