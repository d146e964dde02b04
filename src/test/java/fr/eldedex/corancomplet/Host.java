package fr.eldedex.corancomplet;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part of the Android system that Robolectric leaves to the caller: it runs the services the
 * program starts, binds AudioService for the screens, mounts the external storage, lets the media player play every source for
 * ten seconds and runs background tasks in turn. Used by StartRunner and the screen tests.
 */
final class Host {
    /**
     * Static, so services outlive one call. install() clears them for each test.
     */
    private static final Map<String, Service> running = new HashMap<String, Service>();

    private Host() { }

    static void install() {
        running.clear();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every source lasts 10000 ms and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // AsyncTask work runs on the calling thread, so results are ready once the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // This AudioService is what every bindService for it returns, so the screens and
        // audioService() share one instance.
        AudioService audio = (AudioService) service(AudioService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audio.onBind(new Intent()));
    }

    static AudioService audioService() {
        return (AudioService) running.get(AudioService.class.getName());
    }

    /** Opens the screen from the start screen by a click on its row; null when none opens. */
    static ActivityController<? extends Activity> open(Main main, String screen) throws Exception {
        // The row is the screen's position in screen_classes, the array the start screen's list
        // follows.
        int row = Arrays.asList(main.getResources().getStringArray(R.array.screen_classes)).indexOf(screen);
        ListView list = main.getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent started = shadowOf(main).getNextStartedActivity();
        // The click started no activity.
        if (started == null) {
            return null;
        }
        ActivityController<? extends Activity> shown = Robolectric.buildActivity(Class.forName(
                started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        pump();
        return shown;
    }

    /** Delivers every service start the program has asked for, until nothing more is pending. */
    static void pump() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // At most 100 rounds, so services that keep starting more cannot loop forever. Anything
        // left stays queued.
        for (int round = 0; round < 100; round++) {
            // Idling first lets work posted by the previous command queue more service starts.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            String name = intent.getComponent().getClassName();
            // IntentService subclasses go through Services.start instead of onStartCommand.
            if (IntentService.class.isAssignableFrom(Class.forName(name))) {
                Services.start(Class.forName(name), intent);
            } else {
                // The round number serves as the start id.
                service(name).onStartCommand(intent, 0, round);
            }
        }
    }

    private static Service service(String name) {
        Service service = running.get(name);
        if (service == null) {
            try {
                service = (Service) Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            running.put(name, service);
        }
        return service;
    }
}
