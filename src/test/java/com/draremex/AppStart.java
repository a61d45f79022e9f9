package com.draremex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as the launcher does (`mvn -q test -Dtest=AppStart`) and prints what each screen
 * shows: the launcher activity from the manifest, its permission requests granted as the user
 * would, then each app screen it starts, until one starts no other.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    // The system's permission request and its result (PackageManager's hidden names)
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    @Test
    public void startsAtSetupWithoutSetupFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<String> screens = new ArrayList<>();
        while (intent != null) {
            // setup() takes the screen through create, start and resume, so it shows what a launch
            // would show.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            screens.add(screen.getClass().getSimpleName());
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
            intent = nextAppScreen(screen, screens);
        }
        // The launcher path when no setup file is present: the splash screen, then the menu, which
        // sends the user to setup.
        assertEquals(Arrays.asList("SplashScreenActivity", "MenuActivity", "SetupActivity"), screens);
    }

    /**
     * Follows what the screen starts, as the user sees it: confirms a notice it shows, grants each
     * permission it asks for, lets its timers run; returns the first screen of the app it starts.
     */
    private static Intent nextAppScreen(Activity screen, List<String> screens) {
        Intent app = null;
        // The search ends when an app screen is found, or after two rounds in a row that start
        // nothing (6 s of looper time). Any start resets the count.
        for (int quiet = 0; quiet < 2 && app == null; ) {
            Dialog notice = ShadowDialog.getLatestDialog();
            if (notice != null && notice.isShowing()) {
                System.out.println("   notice: " + texts(notice.getWindow().getDecorView()));
                View ok = notice.findViewById(android.R.id.button1);  // positive, else neutral
                (ok.isShown() ? ok : notice.findViewById(android.R.id.button3)).performClick();
            }
            List<Intent> started = new ArrayList<>();  // the host hands them out last first
            // Inserting at the front restores the order the screen started them in, so the first
            // app screen it started is the one followed.
            for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) started.add(0, i);
            if (started.isEmpty()) {
                // Nothing was started yet, so let the screen's timers and delayed posts run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                quiet++;
            }
            for (Intent next : started) {
                quiet = 0;
                // Once a screen is chosen, any later app screens are only listed and printed, not
                // followed.
                if (next.getComponent() != null && app != null) {
                    screens.add(next.getComponent().getClassName());
                    System.out.println("   starts also: " + next.getComponent().getClassName());
                } else if (next.getComponent() != null) {
                    app = next;
                } else if (REQUEST_PERMISSIONS.equals(next.getAction())) {
                    String[] asked = next.getStringArrayExtra(NAMES);
                    System.out.println("   granted: " + String.join(", ", asked));
                    // The permissions are granted before the reply arrives, so a check the screen
                    // makes on it already sees them held.
                    shadowOf(screen.getApplication()).grantPermissions(asked);
                    int[] granted = new int[asked.length];
                    Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    // This is the reply the system's request screen sends: every name that was
                    // asked for, each one granted.
                    shadowOf(screen).receiveResult(next, Activity.RESULT_OK,
                            new Intent().putExtra(NAMES, asked).putExtra(RESULTS, granted));
                } else {
                    System.out.println("   system screen: " + next.getAction());
                }
            }
        }
        return app;
    }

    private static String texts(View v) {
        // A hidden view and its children add nothing, as the user does not see them.
        if (!v.isShown()) return "";
        if (v instanceof TextView) {
            // An empty field shows its hint instead, so the hint is what the user reads.
            CharSequence t = ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
            return t == null || t.length() == 0 ? "" : "[" + t + "] ";
        }
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }
}
