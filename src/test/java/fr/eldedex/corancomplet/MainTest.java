/*
 * Robolectric test of the start screen Main: it checks the list against R.array.screen_classes and
 * clicks every row. A row whose class loads must start it with FLAG_ACTIVITY_CLEAR_TOP and bring
 * the static fallbackIndex of FallbackNetworkManager, first pushed to 1 by showNextFallback, back
 * to 0. A row whose class does not load must start nothing.
 */
package fr.eldedex.corancomplet;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void listsEveryScreenAndOpensTheOnesInTheBuildThroughTheLifecycleHelper() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        new FallbackNetworkManager().showNextFallback(main, new View(main));
        // fallbackIndex is private and static, so reflection reads it with a null receiver.
        Field fallbackIndex = FallbackNetworkManager.class.getDeclaredField("fallbackIndex");
        fallbackIndex.setAccessible(true);
        assertEquals(1, fallbackIndex.get(null));
        ListView list = main.getListView();
        String[] classes = main.getResources().getStringArray(R.array.screen_classes);
        assertEquals(19, list.getAdapter().getCount());
        assertEquals("Playlist 47574", list.getAdapter().getItem(1));
        // The row index doubles as position and id, and as the index into classes.
        for (int row = 0; row < classes.length; row++) {
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            Intent started = shadowOf(main).getNextStartedActivity();
            String expected = main.getPackageName() + "." + classes[row];
            if (exists(expected)) {
                assertEquals(expected, started.getComponent().getClassName());
                assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
                assertEquals(0, fallbackIndex.get(null));
            } else {
                assertNull(started);
            }
        }
    }

    /**
     * True when the class loads, which separates screens compiled into the build from ones only
     * listed in the array.
     */
    private static boolean exists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
