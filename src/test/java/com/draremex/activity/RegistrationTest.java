/*
 * Runs the promo-code screen under Robolectric with tests for typing a code and for the
 * registration control. start() builds and resumes the screen with the registration flag taken
 * from the build. Each test presses Enter or the action button and then reads the latest toast or
 * the result the screen finished with. assertReturned checks that result.
 */
package com.draremex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.draremex.client.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import driver.grand.R;

/**
 * The promo-code screen, started for a result (nothing in the app starts it yet: the intent is made
 * here as its constants say a caller makes it).
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private static Registration start() {
        // The flag is true only when BuildConfig.REGURL is non-null. Callers of start() therefore
        // see the screen exactly as this build would offer it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Registration.class)
                .putExtra(Registration.BUNDLE_REG_AVAILABLE, BuildConfig.REGURL != null);
        // setup() takes the activity through create, start and resume. The promo field and buttons
        // therefore exist and take input when get() returns.
        return Robolectric.buildActivity(Registration.class, intent).setup().get();
    }

    /**
     * A code counts as returned only if all three hold: the screen is finishing, its result code
     * is RESULT_OK, and the result intent carries the typed text under BUNDLE_RESULT.
     */
    private static void assertReturned(Registration screen, String code) {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(code, shadowOf(screen).getResultIntent().getStringExtra(Registration.BUNDLE_RESULT));
    }

    @Test
    public void returnsTheTypedCodeByEnterOrByTheButtonAndAsksForOneWhenEmpty() {
        Registration screen = start();
        EditText promo = screen.findViewById(R.id.promo);
        String askForCode = screen.getString(R.string.s_enter_promocode);

        // Enter on an untouched, empty field must only toast the prompt. The screen stays open, so
        // the same screen can take the code next.
        promo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(askForCode, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        promo.setText("SPRING25");
        promo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertReturned(screen, "SPRING25");

        screen = start();
        promo = screen.findViewById(R.id.promo);
        // The field is filled and then emptied. The button must judge the text it holds now, not
        // text it held earlier.
        promo.setText("WELCOME");
        promo.setText("");
        // Clears the toast the first screen showed. The next assertion can then pass only on a
        // toast raised by this click.
        ShadowToast.reset();
        screen.findViewById(R.id.action).performClick();
        assertEquals(askForCode, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        promo.setText("WELCOME");
        screen.findViewById(R.id.action).performClick();
        assertReturned(screen, "WELCOME");
    }

    @Test
    public void thisBuildGivesNoRegistrationAddress() {
        // the caller offers registration only when the build has its address; this build has none
        Registration screen = start();
        // With the flag from start(), the registration control is not even laid out.
        assertEquals(View.GONE, screen.findViewById(R.id.registration).getVisibility());

        // Even when the caller forces the offer on, a click starts no activity and leaves the
        // screen open, because the build has no address.
        Intent offered = new Intent(RuntimeEnvironment.getApplication(), Registration.class)
                .putExtra(Registration.BUNDLE_REG_AVAILABLE, true);
        screen = Robolectric.buildActivity(Registration.class, offered).setup().get();
        screen.findViewById(R.id.registration).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }
}
