/*
 * Launches the app's manifest launcher activity under Robolectric and lets the main looper drain.
 * It then prints the back-end URL property, the activity's simple name and a depth-first listing
 * of its visible views that have ids, with their text and hint.
 */
package com.valvazo.metricmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, as a launcher would: the manifest's launcher activity, built by
 * Robolectric against the back end at -Dmetricmate.url, then prints what the screen shows.
 * Run: mvn -q test -Dtest=LaunchApp -Dmetricmate.url=http://127.0.0.1:3030/metricmate
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the activity the manifest marks as the launcher, so the test follows whatever
        // the manifest names rather than a fixed class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible, with
        // the launch intent as its intent.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs tasks queued on the main thread during startup so their effects show in the
        // printout.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Back end: " + System.getProperty("metricmate.url"));
        System.out.println("Screen: " + launcher.getSimpleName());
        print(activity.findViewById(android.R.id.content), activity);
    }

    /**
     * Hidden views (INVISIBLE or GONE) are pruned with their whole subtree; views without an id,
     * and the content root, are not printed, but their children still are.
     */
    private static void print(View view, Activity activity) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                    + (((TextView) view).getHint() != null ? " hint \"" + ((TextView) view).getHint() + "\"" : "") : "";
            System.out.println("  " + activity.getResources().getResourceEntryName(view.getId())
                    + " (" + view.getClass().getSimpleName() + ")" + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
