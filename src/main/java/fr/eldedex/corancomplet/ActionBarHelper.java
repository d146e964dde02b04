package fr.eldedex.corancomplet;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/**
 * The screens' action bar: each screen is known by its index in the app's screen list
 * (R.array.screen_classes), whose label (R.array.screen_labels) is its title.
 */
public final class ActionBarHelper {

    private ActionBarHelper() {
    }

    /** The screen's index in the screen list, or -1 when it is not listed. */
    public static int findSectionId(Context context) {
        // The match is on the simple class name, so screen_classes entries must be bare class
        // names without the package. A screen listed twice gets its first index.
        return Arrays.asList(context.getResources().getStringArray(R.array.screen_classes))
                .indexOf(context.getClass().getSimpleName());
    }

    /** Home-as-up, as HomeUpChecker decides; every caller passes false for flag, which sets nothing. */
    public static void setupActionBar(ActionBar actionBar, boolean flag, boolean homeAsUp) {
        // Both calls take the same value, so the up arrow and the home button's click handling are
        // always on or off together.
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setHomeButtonEnabled(homeAsUp);
    }

    /** Shows the screen's title; an unlisted screen keeps its own label. */
    public static void applyTheme(Activity activity, ActionBar actionBar, int section) {
        if (section >= 0)
            actionBar.setTitle(getSectionTitle(activity, section));
    }

    /** Re-applies the title when the screen comes back (onStart). */
    public static void updateActionBar(ActionBar actionBar, int section) {
        // The themed context supplies the resources because no activity is passed in. A screen
        // without an action bar is skipped.
        if (actionBar != null && section >= 0)
            actionBar.setTitle(getSectionTitle(actionBar.getThemedContext(), section));
    }

    /** The screen's label, or the app name for an unlisted screen. */
    public static String getSectionTitle(Context context, int section) {
        String[] labels = context.getResources().getStringArray(R.array.screen_labels);
        // An index past the end, for example when screen_labels is shorter than screen_classes,
        // also falls back to the app name.
        return section >= 0 && section < labels.length ? labels[section] : context.getString(R.string.app_name);
    }

    /**
     * Home goes up to the parent screen named in the manifest (the start screen); the About item
     * shows dialog 0. Returns false for any other item.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With no parent named in the manifest there is nowhere to go up to, so Home
                // closes the screen instead.
                if (NavUtils.getParentActivityName(activity) != null)
                    NavUtils.navigateUpFromSameTask(activity);
                else
                    activity.finish();
                return true;
            case R.id.about:
                // Dialog id 0 goes to the activity's onCreateDialog, so every screen offering this
                // item must build a dialog for id 0.
                activity.showDialog(0);
                return true;
            default:
                return false;
        }
    }
}
