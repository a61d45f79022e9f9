/*
 * Drives the pickup wait screen through three outcomes against the stub dispatch: a client who
 * never comes, a client who gets in, and a cancel with a reason. Each test accepts two orders and
 * goes online. It then opens the wait screen from one row of the orders list with arrive, presses
 * buttons, and waits on the stub's Order.state to learn what the app sent. The second test first
 * fills the app's queue of unsent requests, then reads its last slot to see the newest request.
 * The main looper is idled after clicks that post dialogs or delayed work, because Robolectric
 * runs that work only when told to.
 */
package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.draremex.other.dialogs.Dialog_order_cancel_reason;
import com.draremex.stub.Order;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** At the pickup the driver waits for the client: he comes, does not come, or the driver cancels. */
public class OrderWaitActivityTest extends MyOrdersAppTest {

    @Test
    public void oneClientDoesNotComeTheNextOneGetsIn() {
        Order noShow = accepted("Main st 1", 50.401, 30.501);
        Order comes = accepted("Lake st 2", 50.41, 30.51);
        // Driver settings are set before goOnline so that the login reply already carries them.
        driver.settings[59] = "t";
        goOnline();

        // Row 0 of the two-order list must be the first order accepted, because the no-show
        // assertions below are made on noShow.
        OrderWaitActivity waiting = arrive(myOrders(2), 0);
        // the "no client" button is enabled after the service's delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waiting.findViewById(R.id.button_noone).performClick();
        // The no-show needs a confirmation; the positive button of the newest alert dialog sends
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("no-show sent", () -> noShow.state == Order.State.NO_SHOW);
        waitFor("the wait screen closed", waiting::isFinishing);

        // After the no-show only one order is left, so the list is expected with one row and the
        // other client's screen opens from row 0.
        waiting = arrive(myOrders(1), 0);
        // Opening the wait screen is itself reported as the arrival, so ON_POSITION is reached
        // before any button is pressed.
        waitFor("arrival sent", () -> comes.state == Order.State.ON_POSITION);
        waiting.findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the fragment transaction commit; without it findFragmentByTag would
        // return null and the cast would pass on a null.
        DialogFragment confirm = (DialogFragment) waiting.getSupportFragmentManager().findFragmentByTag("DialogAccept");
        confirm.getDialog().findViewById(R.id.btn_yes).performClick();
        next(waiting, TrackerActivity.class);
        waitFor("client in sent", () -> comes.state == Order.State.IN_TRIP);
        // Code 3 is the client-in request, the same take_order=3 that the queue test reads.
        assertNotNull(sent("3", comes));
    }

    @Test
    public void withAFullRequestQueueTheDriverStillArrivesAndTakesClientsIn() {
        Order first = accepted("Main st 1", 50.401, 30.501);
        Order second = accepted("Lake st 2", 50.41, 30.51);
        driver.settings[59] = "t";
        goOnline();

        OrderActivity orders = myOrders(2);
        // requests the app has not sent yet fill its queue
        String[] queue = gv.getURL_take_order_list();
        // Every slot gets a dummy take_order=6 request for order 0 with ids 0 to length-1, so no
        // slot is free when the next request comes.
        for (int i = 0; i < queue.length; i++) {
            queue[i] = "&take_order=6&id_order=0&n_log=3";
            gv.getURL_take_order_id_list()[i] = String.valueOf(i);
        }
        OrderWaitActivity waiting = arrive(orders, 0);
        waiting.findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) waiting.getSupportFragmentManager().findFragmentByTag("DialogAccept");
        confirm.getDialog().findViewById(R.id.btn_yes).performClick();
        next(waiting, TrackerActivity.class);
        // each request takes the queue's last place
        assertEquals("&take_order=3&id_order=" + first.id, queue[99].split("&tzt")[0]);

        // the other client gets in straight from the list
        orders = myOrders(2);
        // Row 1 is the second order; its client-in button skips the wait screen and opens
        // ClientInActivityMyOrder directly.
        row(orders, 1).findViewById(R.id.btn_client_in_car).performClick();
        ClientInActivityMyOrder in = next(orders, ClientInActivityMyOrder.class);
        in.findViewById(R.id.btn_yes).performClick();
        next(in, TrackerActivity.class);
        // Taking a client in from the list is code 7, not 3, and it too lands in slot 99.
        assertEquals("&take_order=7&id_order=" + second.id, queue[99].split("&tzt")[0]);
    }

    @Test
    public void cancelsWithAReason() {
        Order first = accepted("Main st 1", 50.401, 30.501);
        Order second = accepted("Lake st 2", 50.41, 30.51);
        dispatch.cancelReasons.add(new String[]{"Wrong address", "f", "t"});
        dispatch.cancelReasons.add(new String[]{"Car broke down", "t", "f"});
        driver.settings[59] = "t";
        goOnline();

        OrderWaitActivity waiting = arrive(myOrders(2), 1);
        waiting.findViewById(R.id.button_cancel).performClick();
        // The intent is only peeked, so next can still open the reasons screen from it and
        // receiveResult can match it later.
        Intent ask = shadowOf(waiting).peekNextStartedActivity();
        Dialog_order_cancel_reason reasons = next(waiting, Dialog_order_cancel_reason.class);
        // the wait screen offers its own reasons; one is required
        Spinner list = reasons.findViewById(R.id.list_reasons);
        assertEquals(2, list.getCount());
        reasons.findViewById(R.id.btn_yes).performClick();
        assertEquals(reasons.getString(R.string.reason_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(reasons.isFinishing());
        // With two entries, and selection 1 sent as Wrong address below, Car broke down is not
        // among the wait screen's choices.
        list.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        reasons.findViewById(R.id.btn_yes).performClick();
        // Robolectric does not pass results between activities, so the dialog's result code and
        // intent are handed back by hand with the intent the wait screen started.
        shadowOf(waiting).receiveResult(ask, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());

        // Code 5 releases the order from row 1 with its reason, while the first order stays
        // ACCEPTED.
        waitFor("the order released", () -> second.state == Order.State.FREE);
        assertEquals("Wrong address", sent("5", second).get("reason"));
        assertEquals(Order.State.ACCEPTED, first.state);
        waitFor("the wait screen closed", waiting::isFinishing);
    }
}
