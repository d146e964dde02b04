package fr.eldedex.corancomplet;

import android.content.Context;

/** The player type the screens read in onStart; streaming is the only one the app has. */
public final class PodcastPreferences {

    private PodcastPreferences() {
    }

    public static PlayerType getPlayerType(Context context) {
        // Returns STREAM for every context.
        return PlayerType.STREAM;
    }
}
