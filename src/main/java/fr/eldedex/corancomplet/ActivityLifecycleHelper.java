/*
 * Forwards each screen's create, start, stop and destroy to FallbackNetworkManager's static
 * dispatch methods, while resume, pause, restart and back-press calls arrive and do nothing. reset
 * acts on the single FallbackNetworkManager instance held in a static field, and launch runs the
 * request at once on the calling thread.
 */
package fr.eldedex.corancomplet;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Every screen reports its lifecycle here; it is handed on to the ad networks of
 * FallbackNetworkManager, and launches go through it.
 */
public final class ActivityLifecycleHelper {

    private static final FallbackNetworkManager fallbackNetworkManager = new FallbackNetworkManager();

    public static void onCreate(Activity activity, LinearLayout contentLayout) {
        FallbackNetworkManager.dispatchCreate(activity);
    }

    public static void onStart(Activity activity) {
        FallbackNetworkManager.dispatchStart(activity);
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
        FallbackNetworkManager.dispatchStop(activity);
    }

    public static void onDestroy(Activity activity) {
        // Destroy passes no activity on, unlike create, start and stop.
        FallbackNetworkManager.dispatchDestroy();
    }

    public static void onRestart() {
    }

    public static void onBackPressed(Activity activity) {
    }

    public static void reset() {
        fallbackNetworkManager.resetFallback();
    }

    public static void launch(Activity activity, LaunchRequest request) {
        request.run();
    }
}
