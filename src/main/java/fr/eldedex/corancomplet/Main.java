/*
 * Fills the list from the screen_labels array and, on a tap, opens the class named at the same
 * position in screen_classes, so both arrays must keep the same order and length.
 */
package fr.eldedex.corancomplet;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The start screen: lists the playlist screens and opens the chosen one.
 */
public class Main extends SherlockListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.screen_labels)));
        // Lifecycle calls go to ActivityLifecycleHelper after super in onCreate and onStart, and
        // before super in onStop and onDestroy.
        ActivityLifecycleHelper.onCreate(this, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        ActivityLifecycleHelper.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The label goes along with the class name; a position past the end of screen_classes
        // throws.
        ActivityLauncher.launchActivityByClassName(this,
                getResources().getStringArray(R.array.screen_classes)[position],
                getResources().getStringArray(R.array.screen_labels)[position]);
    }
}
