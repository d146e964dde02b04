/*
 * Stand-in for an outside ad network's SDK (an ad service is not rebuilt here): it is never
 * configured, shows nothing and gives no container id.
 */
package fr.eldedex.corancomplet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class AdNetworkSix extends FallbackNetwork {

    @Override
    protected final boolean isConfigured() {
        return false;
    }

    @Override
    protected final boolean showInView(Activity activity, View banner) {
        return false;
    }

    @Override
    public final boolean setUp(Activity activity, ViewGroup rootView, AdConfig adConfig) {
        return false;
    }

    @Override
    protected final int getContainerId() {
        return 0;
    }
}
