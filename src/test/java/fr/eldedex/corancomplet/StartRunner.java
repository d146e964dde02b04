/*
 * Starts the local HTTP server, or goes on with whatever process already holds its port. It then
 * runs the Show class through JUnitCore under Robolectric, prints each failure's trace and exits
 * with 0 only on success. Show builds Main through its full start, prints its title, list rows,
 * other visible texts and latest toast, and opens the screen named by -Dscreen through Host.open.
 * Its last step draws the shown window into a PNG when -Dshot is set.
 */
package fr.eldedex.corancomplet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;


/**
 * Starts the program under Robolectric, its host here, and prints what the start screen shows;
 * with -Dscreen=NAME it opens that screen by a click on its row and prints what it shows; with
 * -Dshot=FILE it also writes a PNG of the last screen as drawn. It first starts the loopback
 * stand-in server (stubs/ StubServer) that the tracks' URLs name. Not a test: run by the README's
 * start command.
 */
public final class StartRunner {

    public static void main(String[] args) throws java.io.IOException {
        try {
            StubServer.start();
        } catch (java.net.BindException alreadyRunning) {
            System.out.println("== stub server: port " + StubServer.port() + " is taken, using what serves it");
        }
        if (!System.getProperty("shot", "").isEmpty()) {
            // Set before JUnitCore runs Show, so the Robolectric runner sees it when it sets up
            // the run.
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        Result result = new JUnitCore().run(Show.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only if every test in Show passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Show {

        @Test
        public void show() throws Exception {
            Host.install();
            // setup() takes the activity through create, start and resume, so its views exist
            // before print reads them.
            Activity main = Robolectric.buildActivity(Main.class).setup().get();
            print(main);
            String screen = System.getProperty("screen", "");
            Activity shown = main;
            if (!screen.isEmpty()) {
                ActivityController<? extends Activity> opened = Host.open((Main) main, screen);
                // A null from Host.open is taken to mean the screen is not in this build; the
                // start screen is kept as the one to draw.
                if (opened == null) {
                    System.out.println("== " + screen + " opens nothing (not in the build)");
                    shown = main;
                } else {
                    shown = opened.get();
                    print(shown);
                }
            }
            String shot = System.getProperty("shot", "");
            if (!shot.isEmpty()) {
                View decor = shown.getWindow().getDecorView();
                // createBitmap throws for a width or height of 0, which a decor view that was
                // never laid out reports, so each side is at least 1.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                        Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(shot)) {
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("== shot written to " + shot);
            }
        }

        private static void print(Activity activity) {
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
            View content = activity.findViewById(android.R.id.content);
            // Only the first ListView in a depth-first walk is printed row by row.
            ListView list = find(content, ListView.class);
            if (list != null && list.getAdapter() != null) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    // getView with a null convertView builds a fresh view for each position, so
                    // every row prints, not only those on screen.
                    System.out.println("  row " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
                }
            }
            List<String> others = new ArrayList<String>();
            // skipLists keeps the list's rows out of "shows", since they were already printed
            // above.
            collect(content, others, true);
            if (!others.isEmpty()) {
                System.out.println("  shows: " + others);
            }
            // The latest toast of the whole run is printed, even if an earlier screen showed it.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
        }

        private static <T extends View> T find(View view, Class<T> type) {
            // Pre-order depth first: the view itself wins before its children, and null comes back
            // when nothing matches.
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    T found = find(((ViewGroup) view).getChildAt(i), type);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private static String texts(View row) {
            List<String> texts = new ArrayList<String>();
            collect(row, texts, false);
            return String.join(" | ", texts);
        }

        private static void collect(View view, List<String> texts, boolean skipLists) {
            // A view that is not VISIBLE hides its whole subtree, even children that are VISIBLE
            // themselves.
            if (view == null || view.getVisibility() != View.VISIBLE || (skipLists && view instanceof ListView)) {
                return;
            }
            // Every TextView subclass counts, such as a Button; empty texts are left out.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), texts, skipLists);
                }
            }
        }
    }
}
