/*
 * Assigns orders from the dispatch side to the online driver and answers the accept dialogs that
 * follow. Assignment brings OrderActivity to the front and opens Dialog_order_accept, or
 * Dialog_order_accept_adv for a pre-order. Accepting sends take_order with minutes and adds the
 * order to the "my orders" list; refusing asks for a reason through Dialog_order_cancel_reason,
 * whose result is passed back by hand. Further tests cover the dialog closing by itself, an
 * earlier dialog's timer leaving a later offer alone, and the countdown for an accepted order
 * without its own arrival time.
 */
package com.draremex.client;

import static com.draremex.client.OrderActivityOrdersTest.addresses;
import static com.draremex.client.OrderActivityOrdersTest.plays;
import static com.draremex.client.OrderActivityOrdersTest.row;
import static com.draremex.client.OrderActivityOrdersTest.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.draremex.DriverAppTest;
import com.draremex.other.dialogs.Dialog_order_accept;
import com.draremex.other.dialogs.Dialog_order_accept_adv;
import com.draremex.other.dialogs.Dialog_order_cancel_reason;
import com.draremex.stub.Dispatch;
import com.draremex.stub.Order;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** order_assigned: the screen in front opens the accept dialog; the driver accepts or refuses. */
public class OrderActivityAssignedOrderTest extends DriverAppTest {

    @Test
    public void acceptsWithMinutesAndThePreOrderWithItsTime() {
        recordSounds();
        driver.settings[82] = "f"; // addresses as a list of points
        dispatch.addTariff("Standard", 50, 10);
        Order first = dispatch.addOrder("Main st 1", 50.45, 30.52, 1);
        first.destination = "Airport";
        Order pre = dispatch.addOrder("Park av 3", 50.47, 30.50, 1);
        // Current time truncated to whole seconds plus 3,630,000 ms, that is 60 min 30 s ahead;
        // the truncation keeps the value equal to the seconds-precision string below.
        long preTime = System.currentTimeMillis() / 1000 * 1000 + 3630000;
        pre.preTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(preTime));
        goOnline();

        dispatch.assign(first.id, driver.login);
        OrderActivity screen = screenInFront();
        Activity accept = open(Dialog_order_accept.class, waitForStart(Dialog_order_accept.class)).get();
        assertTrue(plays(players, R.raw.ordersapply) > 0);
        assertEquals(asList("Main st 1", "Airport"), points(accept));
        // Each assignment is acknowledged with a received command; the count reaches 2 after the
        // pre-order.
        waitFor("order received", () -> driver.sent("received").size() == 1);
        // The 5-minute button; its minutes go out as take_order's minutes field.
        accept.findViewById(R.id.button_ok_5min).performClick();
        waitFor("my order", () -> addresses(screen, R.id.listMyOrder).size() == 1);
        // Accepting switches the orders screen to tab index 2.
        assertEquals(2, OrderActivity.mTabHost.getCurrentTab());
        assertEquals("5", last("take_order").get("minutes"));

        dispatch.assign(pre.id, driver.login);
        Activity adv = open(Dialog_order_accept_adv.class, waitForStart(Dialog_order_accept_adv.class)).get();
        waitFor("pre-order received", () -> driver.sent("received").size() == 2);
        // Taken just before confirming: with about 60.5 min left this is 60, and the app must send
        // the same whole minutes.
        long minutesLeft = (preTime - System.currentTimeMillis()) / 60000;
        adv.findViewById(R.id.button_confirm).performClick();
        waitFor("two orders", () -> addresses(screen, R.id.listMyOrder).size() == 2);
        assertEquals(String.valueOf(minutesLeft), last("take_order").get("minutes"));
        assertEquals(Order.State.ACCEPTED, pre.state);
    }

    @Test
    public void refusesWithAReasonWhereTheServiceHasReasons() {
        dispatch.cancelReasons.add(new String[]{"Too far", "t", "f"});
        dispatch.cancelReasons.add(new String[]{"No answer", "f", "t"});
        dispatch.addTariff("Standard", 50, 10);
        Order first = dispatch.addOrder("Main st 1", 50.45, 30.52, 1);
        Order pre = dispatch.addOrder("Park av 3", 50.47, 30.50, 1);
        // A fixed future date makes this order a pre-order, so the adv dialog opens for it.
        pre.preTime = "2030-01-01 10:00:00";
        goOnline();

        dispatch.assign(first.id, driver.login);
        screenInFront();
        Activity accept = open(Dialog_order_accept.class, waitForStart(Dialog_order_accept.class)).get();
        accept.findViewById(R.id.button_cancel).performClick();
        Intent ask = waitForStart(Dialog_order_cancel_reason.class);
        Activity reasons = open(Dialog_order_cancel_reason.class, ask).get();
        Spinner list = reasons.findViewById(R.id.list_reasons);
        assertEquals(2, list.getCount()); // the hint and the reason offered on accepting
        reasons.findViewById(R.id.btn_yes).performClick(); // no reason yet
        assertEquals(reasons.getString(R.string.reason_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(reasons.isFinishing());
        list.setSelection(1);
        // Waits until the selection has filled the reason field.
        waitFor("the reason", () -> text(reasons, R.id.reason).equals("Too far"));
        reasons.findViewById(R.id.btn_yes).performClick();
        // Robolectric does not deliver a finished activity's result to its caller, so the reason
        // screen's code and data are handed to the accept dialog here.
        shadowOf(accept).receiveResult(ask, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
        assertTrue(accept.isFinishing());
        waitFor("refused", () -> first.state == Order.State.FREE);
        // A refusal is take_order with value "5", carrying the order id and the chosen reason
        // text.
        assertEquals(asList("5", String.valueOf(first.id), "Too far"), asList(last("take_order").value,
                last("take_order").get("id_order"), last("take_order").get("reason")));

        dispatch.assign(pre.id, driver.login);
        Activity adv = open(Dialog_order_accept_adv.class, waitForStart(Dialog_order_accept_adv.class)).get();
        adv.findViewById(R.id.button_cancel).performClick();
        ask = waitForStart(Dialog_order_cancel_reason.class);
        Activity typed = open(Dialog_order_cancel_reason.class, ask).get();
        ((EditText) typed.findViewById(R.id.reason)).setText("Flat tyre");
        typed.findViewById(R.id.btn_yes).performClick();
        shadowOf(adv).receiveResult(ask, shadowOf(typed).getResultCode(), shadowOf(typed).getResultIntent());
        waitFor("refused", () -> pre.state == Order.State.FREE);
        assertEquals("Flat tyre", last("take_order").get("reason"));
    }

    @Test
    public void theDialogClosesItselfAfterTheLoginRowsTime() {
        driver.settings[46] = "1";
        dispatch.addTariff("Standard", 50, 10);
        Order first = dispatch.addOrder("Main st 1", 50.45, 30.52, 1);
        goOnline();
        dispatch.assign(first.id, driver.login);
        screenInFront();
        Activity accept = open(Dialog_order_accept.class, waitForStart(Dialog_order_accept.class)).get();
        // The dialog finishes on its own without any button; afterwards the app's update flag is
        // set.
        waitFor("closed", accept::isFinishing);
        assertTrue(gv.getUpdate_http());
    }

    @Test
    public void theTimeOfAnAnsweredDialogLeavesTheNextOrderOffered() throws Exception {
        driver.settings[46] = "6";
        dispatch.addTariff("Standard", 50, 10);
        Order first = dispatch.addOrder("Main st 1", 50.45, 30.52, 1);
        Order next = dispatch.addOrder("Lake st 9", 50.46, 30.53, 1);
        goOnline();
        dispatch.assign(first.id, driver.login);
        screenInFront();
        Activity accept = open(Dialog_order_accept.class, waitForStart(Dialog_order_accept.class)).get();
        long opened = System.currentTimeMillis();
        // Two seconds pass before answering, so the first dialog's timer is still counting when it
        // is answered.
        Thread.sleep(2000); // the driver reads the order
        accept.findViewById(R.id.button_ok_5min).performClick();
        waitFor("accepted", () -> first.state == Order.State.ACCEPTED);

        dispatch.assign(next.id, driver.login);
        Activity second = open(Dialog_order_accept.class, waitForStart(Dialog_order_accept.class)).get();
        // Sleeps until 7 s after the first dialog opened, past its 6 s, then checks that the
        // second offer is still held and can be accepted.
        Thread.sleep(Math.max(0, opened + 7000 - System.currentTimeMillis())); // the first dialog's 6 s are over
        assertNotNull(gv.getOrder_assigned());
        second.findViewById(R.id.button_ok_5min).performClick();
        waitFor("the next order accepted", () -> next.state == Order.State.ACCEPTED);
    }

    @Test
    public void anOrderWithoutItsOwnArrivalTimeShowsTheTimeToTheClient() {
        // The default zone is set before going online, so the times shown are formatted for that
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Kyiv")); // the phone's clock zone
        driver.settings[22] = "2,90,10,15"; // the minutes on the accept buttons
        dispatch.addTariff("Standard", 50, 10);
        Order first = dispatch.addOrder("Main st 1", 50.45, 30.52, 1);
        Order given = dispatch.addOrder("Hill rd 5", 50.44, 30.51, 1); // given without an arrival time
        given.state = Order.State.ACCEPTED;
        given.driver = driver.login;
        goOnline();

        dispatch.assign(first.id, driver.login);
        OrderActivity screen = screenInFront();
        open(Dialog_order_accept.class, waitForStart(Dialog_order_accept.class)).get()
                .findViewById(R.id.button_ok_5min).performClick();
        waitFor("both orders", () -> addresses(screen, R.id.listMyOrder).size() == 2);
        // The pattern admits 01:29:00 to 01:29:59, just under the 90 in the button list, with a
        // countdown already under way.
        assertTrue(text(row(screen, R.id.listMyOrder, 1), R.id.order_time).matches("01:29:\\d\\d"));
    }

    /** ServiceAction brings OrderActivity to the front when the order is assigned. */
    private OrderActivity screenInFront() {
        // Waits for the app to hold the assigned order, then opens the OrderActivity it started.
        waitFor("assigned", () -> gv.getOrder_assigned() != null);
        return open(OrderActivity.class, waitForStart(OrderActivity.class)).get();
    }

    /** The address points the dialog lists. */
    private static List<String> points(Activity dialog) {
        RecyclerView list = dialog.findViewById(R.id.list_adress);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A fresh holder per position, created and bound by hand, so every item is read
            // whatever the list has laid out.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            texts.add(text(row.itemView, R.id.adress_info_orders));
        }
        return texts;
    }

    private Dispatch.Command last(String command) {
        List<Dispatch.Command> sent = driver.sent(command);
        // The latest command of that kind; an empty list makes get(-1) throw.
        return sent.get(sent.size() - 1);
    }
}
