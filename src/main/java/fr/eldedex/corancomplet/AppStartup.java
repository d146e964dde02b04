package fr.eldedex.corancomplet;

import android.app.Activity;

/**
 * The start-up call every screen makes at the end of onCreate. The screens' theme comes from the
 * manifest (a theme set after setContentView would not apply) and nothing else in the code waits
 * on this call, so it has nothing to do.
 */
public final class AppStartup {

    private AppStartup() {
    }

    /**
     * Screens call this last in onCreate, so anything added here runs after setContentView.
     */
    public static void run(Activity activity) {
    }
}
