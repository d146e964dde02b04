package fr.eldedex.corancomplet;

import android.app.Activity;
import android.view.View;

/**
 * Told by a fallback ad network when its turn ends, so the next network can be tried.
 */
public interface FallbackListener {

    void resetFallback();

    /**
     * Called when this network's turn ends, so the next network is tried in the banner.
     */
    void showNextFallback(Activity activity, View banner);
}
