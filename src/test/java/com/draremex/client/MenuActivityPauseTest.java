/*
 * Drives the menu's Pause button end to end: each tap is confirmed through an alert dialog, the
 * app sends set_work_status, and the button comes back with new text and icon tint only once the
 * dispatch side has recorded the change. The first test takes a break and returns, checking the
 * recorded status after each step and the ordered values sent; the second sets a login-row value
 * and checks that the button stays disabled after the menu's timer has ticked.
 */
package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import com.draremex.DriverAppTest;
import com.draremex.stub.Dispatch;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The menu's Pause button: confirm, set_work_status, and the state the server acknowledged. */
public class MenuActivityPauseTest extends DriverAppTest {

    @Test
    public void takesABreakAndComesBackAsTheServerAcknowledges() {
        goOnline();
        ActivityController<MenuActivity> controller = open(MenuActivity.class, null);
        MenuActivity menu = controller.get();
        Button pause = menu.findViewById(R.id.btn_pause);
        ImageView icon = menu.findViewById(R.id.ic_pause);

        assertEquals(menu.getString(R.string.t_ask_pause), shadowOf(confirm(pause)).getTitle().toString());
        // Disabled right after confirming: the button waits for the server's acknowledgement
        // before it can be tapped again.
        assertFalse(pause.isEnabled());
        waitFor("the break", () -> pause.getText().toString().equals(menu.getString(R.string.btn_stop_pause)));
        assertTrue(pause.isEnabled());
        assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
        // The dispatch side now records 1 for the break; after the return tap it must record 0.
        assertEquals(1, workStatus());

        // (Robolectric prepares a managed dialog only once, so its title still asks for the break)
        confirm(pause);
        waitFor("back to work", () -> pause.getText().toString().equals(menu.getString(R.string.btn_pause)));
        assertEquals(0, workStatus());
        List<String> sent = new ArrayList<>();
        for (Dispatch.Command c : driver.sent("set_work_status")) sent.add(c.value);
        // Exactly two commands in this order, so neither tap sent a duplicate or a wrong value.
        assertEquals(List.of("1", "0"), sent);
        controller.pause().stop().destroy();
    }

    @Test
    public void pauseIsOffWhenTheLoginRowForbidsIt() {
        driver.settings[11] = "f";
        goOnline();
        ActivityController<MenuActivity> controller = open(MenuActivity.class, null);
        long start = System.currentTimeMillis();
        // Busy-waits until more than 1.5 s have passed, so the menu's periodic check has run at
        // least once before the button is inspected.
        waitFor("a tick of the menu's timer", () -> System.currentTimeMillis() - start > 1500);
        assertFalse(controller.get().findViewById(R.id.btn_pause).isEnabled());
        controller.pause().stop().destroy();
    }

    /** Taps the button and answers yes to the question it asks (asked again from the same dialog). */
    private AlertDialog confirm(Button pause) {
        pause.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button queued on the main thread, so the request is under way
        // before the caller starts waiting.
        shadowOf(Looper.getMainLooper()).idle();
        return ask;
    }

    private int workStatus() {
        // Holds the dispatch object's monitor while reading, so the read is ordered with any
        // writer that locks the same object.
        synchronized (dispatch) {
            return driver.workStatus;
        }
    }
}
