/*
 * Robolectric tests of asking for a free order: by a confirmed tap on a row, by the
 * Dialog_new_order window's button together with a tap, and by automatic asks within a radius.
 * Each test reads the outcome in two ways. asked() lists the id_order of every set_order command
 * the stub received. The app's URL_set_order_list slot 0 is null again once the request has been
 * answered.
 */
package com.draremex.client;

import static com.draremex.client.OrderActivityOrdersTest.addresses;
import static com.draremex.client.OrderActivityOrdersTest.row;
import static com.draremex.client.OrderActivityOrdersTest.saveSettings;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.draremex.DriverAppTest;
import com.draremex.other.dialogs.Dialog_new_order;
import com.draremex.stub.Dispatch;
import com.draremex.stub.Order;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The driver asks for a free order: set_order goes out with the poll and its answer clears it. */
public class OrderActivityRequestOrderTest extends DriverAppTest {

    @Test
    public void tapAsksForTheOrderOnceConfirmed() {
        dispatch.addTariff("Standard", 50, 10);
        dispatch.addOrder("Main st 1", 50.45, 30.52, 1);
        Order second = dispatch.addOrder("Lake st 9", 50.46, 30.53, 1);
        goOnline();
        OrderActivity screen = open(OrderActivity.class, null).get();
        waitFor("orders", () -> addresses(screen, R.id.listOrder).size() == 2);

        // A tap on row 1 first opens a confirmation dialog that shows the order's address.
        row(screen, R.id.listOrder, 1).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Lake st 9", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Slot 0 cleared and order_assigned set together mark the stub's answer; row 0, column 0
        // of the assigned order is its id.
        waitFor("the answer", () -> gv.getURL_set_order_list()[0] == null && gv.getOrder_assigned() != null);
        assertEquals(asList(String.valueOf(second.id)), asked());
        assertEquals(String.valueOf(second.id), gv.getOrder_assigned()[0][0]);
    }

    @Test
    public void newOrderWindowAndTapWithoutConfirmationAsk() {
        driver.settings[34] = "t";
        driver.settings[43] = "f";
        dispatch.addTariff("Standard", 50, 10);
        Order first = dispatch.addOrder("Main st 1", 50.45, 30.52, 1);
        Order second = dispatch.addOrder("Lake st 9", 50.46, 30.53, 1);
        goOnline();
        waitFor("orders", () -> gv.getOrder_list() != null);
        Dialog_new_order window = open(Dialog_new_order.class, waitForStart(Dialog_new_order.class)).get();
        OrderActivity screen = open(OrderActivity.class, null).get();

        window.findViewById(R.id.button_get).performClick();
        // The window's button and the tap on Main st 1 both happen before any answer arrives.
        row(screen, R.id.listOrder, 0).performClick();
        assertTrue(window.isFinishing());
        assertEquals(screen.getString(R.string.t_responded_order) + "\nMain st 1", ShadowToast.getTextOfLatestToast());

        // the window's order goes first; while the dispatcher offers it, the tapped one waits
        waitFor("the answer", () -> ("&set_order=1&id_order=" + first.id).equals(gv.getURL_set_order_list()[0]));
        // asked() shows that Lake st 9, the window's order, went out, while slot 0 still holds
        // Main st 1's query string.
        assertEquals(String.valueOf(second.id), asked().get(0));
    }

    @Test
    public void autoTakeAsksForNewOrdersWithinItsRadius() {
        driver.settings[28] = "t";
        dispatch.addTariff("Standard", 50, 10);
        goOnline();
        locateAt(50.45, 30.52);
        saveSettings(open(SetupActivity.class, null).get(), host, driver,
                setup -> ((TextView) setup.findViewById(R.id.setup_autoget_radius)).setText("1"));
        Order near = dispatch.addOrder("Near st 1", 50.452, 30.522, 1);
        dispatch.addOrder("Far st 3", 50.50, 30.60, 1);

        waitFor("the answer", () -> !asked().isEmpty() && gv.getURL_set_order_list()[0] == null);
        // Exactly one ask is expected, for the near order.
        assertEquals(asList(String.valueOf(near.id)), asked());
    }

    /** Ids of the orders the app asked for. */
    private List<String> asked() {
        List<String> ids = new ArrayList<>();
        // One id per set_order command, in the order driver.sent returns them.
        for (Dispatch.Command c : driver.sent("set_order")) ids.add(c.get("id_order"));
        return ids;
    }
}
