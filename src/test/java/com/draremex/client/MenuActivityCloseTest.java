/*
 * Runs a trip to its end through the menu's Close button. An accepted order is put on the server
 * for driver 17. The app goes online and marks the client in, so the server moves the order to
 * IN_TRIP. close() is then run under NoExit, which turns the app's System.exit into a thrown Exit
 * carrying the status. After the exit, the test checks that ServiceAction was stopped and the menu
 * is finishing.
 */
package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.draremex.DriverAppTest;
import com.draremex.other.OrderContentUtil;
import com.draremex.stub.Dispatch;
import com.draremex.stub.Order;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/** The menu's Close button during a trip: the trip is closed, the exit waits for the queue and the payment. */
@SuppressWarnings("removal")
public class MenuActivityCloseTest extends DriverAppTest {

    @Test
    public void closesTheTripWaitsForTheQueueAndThePaymentThenStops() {
        dispatch.addTariff("Standard", 50, 10);
        Order order = dispatch.addOrder("Main st 1", 50.45, 30.52, 1);
        // The order is changed under the dispatch object's lock, the same lock state() reads it
        // under.
        synchronized (dispatch) {
            order.state = Order.State.ACCEPTED;
            order.driver = driver.login;
        }
        goOnline();
        // The menu is opened only once the app holds its my-orders list. Row 0 below must exist.
        waitFor("his order", () -> gv.getMy_order_list() != null);
        MenuActivity menu = open(MenuActivity.class, null).get();
        // the client gets in (the my-orders row's button): the trip runs
        new OrderContentUtil(menu).setClientIn(gv, 0, "0");
        waitFor("the trip at the server", () -> state(order) == Order.State.IN_TRIP);

        // an exit too early fails the test instead of ending its JVM
        SecurityManager before = System.getSecurityManager();
        // Restored in finally, so a failure inside close() cannot leave exits blocked for later
        // tests.
        System.setSecurityManager(new NoExit());
        try {
            close(menu, order);
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(ServiceAction.class.getName(), shadowOf(gv).getNextStoppedService().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    private void close(MenuActivity menu, Order order) {
        menu.findViewById(R.id.btn_close).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.t_you_have_active_order), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.t_please_wait_before_exit), shadowOf(wait).getMessage().toString());

        // Waits until the app has started PaymentDialog. By then the server must already hold the
        // order as DONE.
        waitFor("the payment asked for", () -> startedPaymentDialog());
        assertEquals(Order.State.DONE, state(order));
        long unpaid = System.currentTimeMillis();
        // Driver 17 polls every second, so 2 s unpaid covers about two polls. Through them the
        // wait dialog must stay up and no service may be stopped.
        waitFor("two more polls unpaid", () -> System.currentTimeMillis() - unpaid > 2000);
        assertTrue(wait.isShowing());
        assertNull(shadowOf(gv).getNextStoppedService());
        List<String> sent = new ArrayList<>();
        for (Dispatch.Command c : driver.sent("take_order")) sent.add(c.value + ":" + c.get("id_order"));
        // Each take_order command the app sent is turned into "value:id_order". All three must
        // appear in exactly this order.
        assertEquals(List.of("6:0", "7:" + order.id, "6:" + order.id), sent);

        dispatch.markPaid(order.id, "link");
        // The condition never holds, so waitFor runs the looper until the app's System.exit throws
        // Exit out of it. If no exit comes, waitFor fails with an AssertionError after 20 s, and
        // assertThrows then fails.
        Exit exit = assertThrows(Exit.class, () -> waitFor("the exit", () -> false));
        assertEquals(1, exit.status);
    }

    /**
     * Drains started intents until a PaymentDialog one appears. Other intents read on the way are
     * consumed and lost.
     */
    private boolean startedPaymentDialog() {
        Intent i = shadowOf(gv).getNextStartedActivity();
        while (i != null && (i.getComponent() == null
                || !i.getComponent().getClassName().equals(PaymentDialog.class.getName()))) {
            i = shadowOf(gv).getNextStartedActivity();
        }
        return i != null;
    }

    private Order.State state(Order o) {
        synchronized (dispatch) {
            return o.state;
        }
    }

    /** The app's System.exit, stopped so that the test's JVM lives on. */
    static class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    /**
     * Both checkPermission overrides allow everything, so installing this manager changes nothing
     * but checkExit.
     */
    static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            throw new Exit(status);
        }
    }
}
