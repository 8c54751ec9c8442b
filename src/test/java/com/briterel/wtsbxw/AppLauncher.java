/*
 * Drives one full app start under Robolectric and prints the main screen's view tree to standard
 * output. start() brings up the backend, resolves the launcher activity from the package manager's
 * launch intent, builds it, advances the main looper so the consent dialog can appear, agrees,
 * advances again, then builds whichever activity the splash started and lets it run before dumping
 * its window. print() walks the decor view depth-first, and safeName() turns view ids into
 * resource names.
 */
package com.briterel.wtsbxw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.StandInBackend;

/**
 * The start command (README): starts the backend stand-in, then the app from its launcher under
 * Robolectric; agrees to the privacy dialog, reaches the main screen and prints what it shows.
 * Not a test: its name keeps it out of a plain `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StandInBackend backend = StandInBackend.start();
        WtsApp app = (WtsApp) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        System.out.println("== " + app.getClass().getName() + " started; backend " + backend.baseUrl()
                + "; launcher " + launcher.activityInfo.name);

        Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcherClass, launch).setup().get();
        // 500 ms of looper time lets the splash's delayed posts run, so a dialog can be shown
        // before it is looked up.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Dialog privacy = ShadowDialog.getLatestDialog();
        // A later run may show no dialog; the null and isShowing checks let the launch continue
        // without one.
        if (privacy != null && privacy.isShowing()) {
            System.out.println("== privacy dialog: agree");
            privacy.findViewById(R.id.sure).performClick();
        }
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // Returns null if the splash started nothing, which makes the next line throw.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> mainClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(mainClass, next).setup().get();
        // Fifty real 40 ms sleeps, each followed by a looper idle, give background work about two
        // seconds to post back before printing.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(40);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("== " + main.getClass().getSimpleName() + " shows:");
        print(main.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped along with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getClass().getSimpleName();
        String id = view.getId() != View.NO_ID ? safeName(view) : "";
        // For example, a TextView with id title showing Home prints as TextView #title "Home".
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + name + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
