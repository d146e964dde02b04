package fr.eldedex.corancomplet;

/** Analytics switch; the app has no analytics, so it is off. */
public final class AnalyticsConfig {

    private AnalyticsConfig() {
    }

    public static boolean isEnabled() {
        // This is constant false, so any branch guarded by this check never runs.
        return false;
    }
}
