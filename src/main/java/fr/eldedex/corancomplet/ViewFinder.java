package fr.eldedex.corancomplet;

import android.view.View;

/**
 * The class keeps no state. Call findView statically.
 */
public final class ViewFinder {

    /**
     * The view with the given id inside root, or null when root is null or holds no such view.
     */
    public static View findView(View root, int id) {
        return root == null ? null : root.findViewById(id);
    }
}
