package fr.eldedex.corancomplet;

/** Repeat setting of a playlist, saved by name under REPEAT_MODE. */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
