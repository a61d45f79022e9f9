/*
 * Checks the settings screen and MenuActivity together: the screen writes the setup file and the
 * menu reads it back into Global_vars. The first test opens setup from a freshly built menu and
 * shows that a key that is not a number is refused before any file is written. It then saves a
 * numeric key and hands the menu the intent that setup started; the menu's check fails and it
 * opens setup again. The second test saves a radius and checks that a newly built menu loads it.
 * nextScreen drains started intents until it finds the wanted screen.
 */
package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.draremex.data.Global_vars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The settings screen writes the setup file and preferences that MenuActivity reads back. */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    /**
     * Robolectric's application is the app's Global_vars, shared by both screens.
     */
    private final Global_vars gv = (Global_vars) RuntimeEnvironment.getApplication();

    /** The next screen of the app among those the activity started (system screens skipped). */
    private static Intent nextScreen(Activity a, Class<?> screen) {
        Intent i;
        // Intents with no component are skipped; if none matches, the AssertionError names the
        // screen.
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void savedSetupIsCheckedByMenuAndFailingKeyKeepsSetupOpen() throws Exception {
        // Built without a valid setup, the menu starts SetupActivity, and that intent is what
        // setup is opened with.
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class,
                nextScreen(menu.get(), SetupActivity.class)).setup().get();
        type(setup, R.id.setup_server, "127.0.0.1:8080");
        type(setup, R.id.setup_login, "17");
        type(setup, R.id.setup_pass, "secret");

        // A key that is no number is refused before anything is written
        type(setup, R.id.setup_key, "12a");
        setup.findViewById(R.id.setup_btn_save).performClick();
        assertEquals(setup.getString(R.string.setup_t_wrong_key), ShadowToast.getTextOfLatestToast());
        File file = new File(setup.getFilesDir(), gv.getF_setup());
        assertFalse(file.exists());

        // A numeric key is saved; the menu's check, not the screen, decides: this one fails
        type(setup, R.id.setup_key, "1");
        setup.findViewById(R.id.setup_btn_save).performClick();
        // Fields are joined by |: server, key, login, password, three empty fields, then two
        // values that were not typed.
        assertEquals("127.0.0.1:8080|1|17|secret||||100|5000", new String(Files.readAllBytes(file.toPath())));
        assertTrue(setup.isFinishing());
        // newIntent delivers the intent that setup started to the existing menu instead of
        // building a new one.
        menu.newIntent(nextScreen(setup, MenuActivity.class));
        assertNull(gv.getS_ip_address());
        assertNull(gv.getS_login());
        // nextScreen throws unless the menu started setup once more.
        nextScreen(menu.get(), SetupActivity.class);
    }

    @Test
    public void savedFilterRadiusIsLoadedByMenu() {
        Intent fromMenu = new Intent(RuntimeEnvironment.getApplication(), SetupActivity.class).putExtra("btnSettings", 1);
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, fromMenu).setup().get();
        type(setup, R.id.setup_key, "1");
        type(setup, R.id.setup_radius, "3.5");
        setup.findViewById(R.id.setup_btn_save).performClick();

        gv.setRadius_filter(0);  // as after a new start of the app
        Robolectric.buildActivity(MenuActivity.class).setup();
        // A delta of 0 works because 3.5 is exact in binary floating point.
        assertEquals(3.5, gv.getRadius_filter(), 0);
    }
}
