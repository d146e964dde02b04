/*
 * Checks under Robolectric that the about dialog, built for a fully set up Main activity, opens
 * with the title "About Audio" and "Version 1.0" in its app_version view.
 */
package fr.eldedex.corancomplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

    @Test
    public void dialogZeroShowsAppNameAndVersion() {
        // setup() runs the activity through create, start and resume, so the dialog gets a live
        // context.
        Main activity = Robolectric.buildActivity(Main.class).setup().get();
        AlertDialog dialog = AboutDialog.createAboutDialog(activity);
        dialog.show();

        assertTrue(dialog.isShowing());
        // AlertDialog has no public title getter, so the title is read through its Robolectric
        // shadow.
        assertEquals("About Audio", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
    }
}
