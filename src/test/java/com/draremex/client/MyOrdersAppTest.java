package com.draremex.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.draremex.DriverAppTest;
import com.draremex.stub.Dispatch;
import com.draremex.stub.Order;

/** The running app with orders the driver has accepted: the "my orders" tab and its screens. */
public abstract class MyOrdersAppTest extends DriverAppTest {

    /** An order the dispatcher gave the driver. */
    protected Order accepted(String address, double lat, double lon) {
        // Adds a tariff only when none exists, so repeated calls share one.
        if (dispatch.tariffs.isEmpty()) dispatch.addTariff("Standard", 50, 10);
        Order o = dispatch.addOrder(address, lat, lon, 1);
        // The state is set in the stub directly, so no take_order is sent for these orders and
        // sent() finds nothing for them.
        o.state = Order.State.ACCEPTED;
        o.driver = driver.login;
        return o;
    }

    /** Waits for that many accepted orders and opens the orders screen. */
    protected OrderActivity myOrders(int count) {
        // The list is null until the first one arrives; the wait needs the exact count, not at
        // least that many.
        waitFor(count + " of my orders", () -> gv.getMy_order_list() != null && gv.getMy_order_list().length == count);
        return open(OrderActivity.class, null).get();
    }

    /** The view of row i of the "my orders" list, as the list shows it. */
    protected View row(OrderActivity screen, int i) {
        ListView list = screen.findViewById(R.id.listMyOrder);
        return list.getAdapter().getView(i, null, list);
    }

    /** What the app sent as take_order=code for the order, or null. */
    protected Dispatch.Command sent(String code, Order o) {
        for (Dispatch.Command c : driver.sent("take_order")) {
            // Command values are strings, so the order id is compared as a string; the first match
            // is returned.
            if (c.value.equals(code) && c.get("id_order").equals(String.valueOf(o.id))) return c;
        }
        return null;
    }

    /** The screen the activity started last, built and shown. */
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The null check comes first, so "no start" fails with the message, which then prints
        // null.
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", started " + intent);
        }
        return open(screen, intent).get();
    }

    /** Row i's arrival button, confirmed where the login row asks for it: the wait screen. */
    protected OrderWaitActivity arrive(OrderActivity screen, int i) {
        row(screen, i).findViewById(R.id.btn_on_position).performClick();
        // Peeks so the intent stays queued for next().
        Intent ask = shadowOf(screen).peekNextStartedActivity();
        if (ask != null && ask.getComponent().getClassName().equals(OnPositionActivity.class.getName())) {
            OnPositionActivity prompt = next(screen, OnPositionActivity.class);
            prompt.findViewById(R.id.btn_on_position_yes).performClick();
            // The prompt's result is handed back to the order screen by hand, as Robolectric does
            // not deliver results between screens.
            shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
            return next(prompt, OrderWaitActivity.class);
        }
        return next(screen, OrderWaitActivity.class);
    }
}
