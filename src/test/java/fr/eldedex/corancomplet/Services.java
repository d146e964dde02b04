/*
 * Builds an IntentService under Robolectric and gives it one start command. It then runs the
 * service's worker looper and the main looper, so that onHandleIntent and anything it posts back
 * to the main thread have finished before the caller checks results. create only starts the
 * service, start also drains both loopers, and worker reaches the service's private looper by
 * reflection.
 */
package fr.eldedex.corancomplet;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts an IntentService with an intent as startService does, and runs its work. */
final class Services {
    private Services() { }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static ServiceController<? extends IntentService> create(Class<?> service, Intent intent) {
        // startCommand(0, 1) delivers the intent with no flags as start id 1, the first start of
        // this service.
        return Robolectric.buildService((Class) service, intent).create().startCommand(0, 1);
    }

    static ServiceController<? extends IntentService> start(Class<?> service, Intent intent) throws Exception {
        ServiceController<? extends IntentService> controller = create(service, intent);
        // The worker runs first so onHandleIntent has run, then the main looper delivers whatever
        // that work posted to it.
        idle(worker(controller.get()));
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The looper of the service's worker thread, where onHandleIntent runs. */
    static Looper worker(Service service) throws Exception {
        // mServiceLooper is private to IntentService, so it is read by reflection; if the field is
        // absent, getDeclaredField throws NoSuchFieldException to the caller.
        java.lang.reflect.Field field = IntentService.class.getDeclaredField("mServiceLooper");
        field.setAccessible(true);
        return (Looper) field.get(service);
    }

    static void idle(Looper looper) { shadowOf(looper).idle(); }
}
