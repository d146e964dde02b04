package fr.eldedex.corancomplet;

/** How the player gets its audio (PodcastPreferences.getPlayerType). */
public enum PlayerType {
    STREAM
}
