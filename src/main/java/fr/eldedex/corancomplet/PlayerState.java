package fr.eldedex.corancomplet;

/**
 * State of the audio player. Sent by name in the service's STATE extra and kept in the
 * "playerState" preference, so the mixed-case names are part of the stored data.
 */
public enum PlayerState {
    Preparing, Playing, Paused, Stopped
}
