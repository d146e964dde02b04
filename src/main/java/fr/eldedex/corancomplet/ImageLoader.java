package fr.eldedex.corancomplet;

import android.content.res.Resources;
import android.widget.ImageView;

/** Puts a screen's background image into its ImageView. */
public final class ImageLoader {

    /**
     * It holds only a static helper and is never instantiated.
     */
    private ImageLoader() {
    }

    public static void load(ImageView view, Resources resources, int resId) {
        view.setImageDrawable(resources.getDrawable(resId));
    }
}
