/*
 * Starts screens either from a ready Intent or from a class name taken as relative to the app's
 * package name. For a class name, reflection decides the path: an Activity subclass is launched
 * through an Intent with FLAG_ACTIVITY_CLEAR_TOP, and any other class is instantiated and its
 * runIntent methods are called with the activity. Every Intent launch first calls
 * ActivityLifecycleHelper.reset() and then hands a LaunchRequest to
 * ActivityLifecycleHelper.launch.
 */
package fr.eldedex.corancomplet;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {

    public static void launchIntent(Activity activity, Intent intent) {
        ActivityLifecycleHelper.reset();
        ActivityLifecycleHelper.launch(activity, new LaunchRequest(activity, intent));
    }


    public static void launchActivityByClassName(Activity activity, String className, String tag) {
        // The name is joined to the package name with a dot, so it must not already be fully
        // qualified: "Audio47545" under package "fr.eldedex.corancomplet" resolves to
        // "fr.eldedex.corancomplet.Audio47545".
        String fullClassName = activity.getPackageName() + "." + className;
        try {
            Class<?> clazz = Class.forName(fullClassName);
            if (Activity.class.isAssignableFrom(clazz)) {
                Intent intent = new Intent(activity, clazz);
                // CLEAR_TOP makes Android finish the activities above an existing instance of the
                // target in the task, instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityLifecycleHelper.reset();
                ActivityLifecycleHelper.launch(activity, new LaunchRequest(activity, intent));
            } else {
                // Non-activity targets are run through their runIntent(Activity) method.
                Object receiver = clazz.newInstance();
                // getDeclaredMethods lists only methods declared by this class, not inherited
                // ones, and every method named runIntent is invoked, whatever its parameter list.
                // newInstance needs an accessible no-argument constructor.
                for (Method method : clazz.getDeclaredMethods()) {
                    if ("runIntent".equals(method.getName())) {
                        try {
                            method.invoke(receiver, activity);
                        } catch (InvocationTargetException e) {

                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // A class that cannot be found ends the call without launching anything.
            String message = "Unknown class '" + fullClassName + "' for '" + tag + "' activity.";
        } catch (InstantiationException | IllegalAccessException ignored) {
        }
    }
}
