package ir.evtavo.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: opens the manifest's MAIN/LAUNCHER activity as the launcher does,
 * lets it run until the splash has moved on, then prints the screen that shows and its texts.
 * Run by the README's start command, not by the test run: the site comes from -Dlauncher.base_url.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Finds the manifest's MAIN/LAUNCHER activity the way the home screen would.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        Intent next = null;
        // Up to 200 rounds of about 100 ms each, roughly 20 s, until a screen is started or the
        // error view shows.
        for (int i = 0; i < 200 && next == null && !screen.findViewById(R.id.error).isShown(); i++) {
            run();
            next = shadowOf(screen).getNextStartedActivity();
        }
        // A splash that finished hands over to the next screen, which is built here. An activity
        // opened without finishing is only printed, and the splash stays the screen.
        if (next != null && screen.isFinishing()) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        } else if (next != null) {
            System.out.println("Opened " + next.getComponent().getShortClassName() + " " + next.getExtras());
        }
        // About 3 s more lets the screen's requests answer before its texts are printed.
        for (int i = 0; i < 30; i++) {
            run();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void run() throws InterruptedException {
        // Runs what is queued on the main looper, then sleeps so background threads can post more.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
    }

    /**
     * Prints visible, non-empty texts depth first, in view order.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
