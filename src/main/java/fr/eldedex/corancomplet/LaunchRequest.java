package fr.eldedex.corancomplet;

import android.app.Activity;
import android.content.Intent;

/**
 * One pending launch: running it starts the intent from the activity.
 */
public final class LaunchRequest implements Runnable {

    private final Activity activity;
    private final Intent intent;

    public LaunchRequest(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        // Nothing is launched until run(). The intent is started as given, with no flags added.
        activity.startActivity(intent);
    }
}
