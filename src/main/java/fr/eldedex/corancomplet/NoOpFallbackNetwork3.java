/*
 * Inert FallbackNetwork: every check and action returns false, and its container id of 0 is what
 * showNextFallback would pass to ViewFinder.findView.
 */
package fr.eldedex.corancomplet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpFallbackNetwork3 extends FallbackNetwork {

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
