package fr.eldedex.corancomplet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network that FallbackNetworkManager forwards the activity lifecycle to and may show as a
 * fallback banner.
 */
public abstract class FallbackNetwork {

    /**
     * Receives the end of this network's turn so that the next network can be tried.
     */
    FallbackListener listener;
    boolean isFallback;

    /**
     * The lifecycle hooks do nothing by default, so a network overrides only the ones it needs.
     */
    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    protected abstract boolean isConfigured();

    protected abstract boolean showInView(Activity activity, View banner);

    public abstract boolean setUp(Activity activity, ViewGroup rootView, AdConfig adConfig);

    protected abstract int getContainerId();
}
