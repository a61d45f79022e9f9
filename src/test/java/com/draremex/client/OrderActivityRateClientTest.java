/*
 * Robolectric test of the client rating that is asked for after a trip. The trip helper drives one
 * accepted order through TrackerActivity to DONE, and the test then opens the orders screen again
 * to reach the Dialogstar it starts. It checks the review command the dialog sends and the comment
 * rule for a low rating. It also checks that declining a rating neither sends it nor asks for it
 * again.
 */
package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.draremex.other.dialogs.Dialogstar;
import com.draremex.stub.Dispatch;
import com.draremex.stub.Order;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** After a trip the next orders screen asks the driver to rate the client. */
public class OrderActivityRateClientTest extends MyOrdersAppTest {

    /** The first row's client gets in, the meter is stopped and the order closed. */
    private void trip(OrderActivity screen, Order order) {
        // Only row 0 is pressed, so the caller must make sure the order to drive is listed first.
        row(screen, 0).findViewById(R.id.btn_client_in_car).performClick();
        Intent in = shadowOf(screen).getNextStartedActivity();
        // The started intent is opened as the tracker by hand, since Robolectric does not launch
        // it.
        ActivityController<TrackerActivity> tracker = open(TrackerActivity.class, in);
        waitFor("client in", () -> order.state == Order.State.IN_TRIP);
        // btn_start comes before btn_close, and the wait below expects DONE once the close is
        // pressed.
        tracker.get().findViewById(R.id.btn_start).performClick();
        tracker.get().findViewById(R.id.btn_close).performClick();
        waitFor("the order closed", () -> order.state == Order.State.DONE);
        // The tracker is torn down so that the screen the caller opens next runs on its own.
        tracker.pause().stop().destroy();
    }

    @Test
    public void ratesTheClientOfTheLastTrip() {
        Order first = accepted("Main st 1", 50.401, 30.501);
        Order second = accepted("Lake st 2", 50.41, 30.51);
        first.payment = second.payment = 1;
        driver.settings[77] = "t";
        goOnline();

        trip(myOrders(2), first);
        // Once first is done, second is the only listed order, and the reopened screen starts the
        // rating.
        OrderActivity screen = myOrders(1);
        Dialogstar stars = next(screen, Dialogstar.class);
        stars.findViewById(R.id.driver_star2).performClick();
        // Ticking this box is what makes addToBlackList "true" below.
        stars.findViewById(R.id.checkBox2).performClick();
        // a low rating needs a comment
        stars.findViewById(R.id.but_rate).performClick();
        assertEquals("Введите комментарий", ShadowToast.getTextOfLatestToast());
        assertFalse(stars.isFinishing());
        ((EditText) stars.findViewById(R.id.edit_comment)).setText("Rude and late");
        stars.findViewById(R.id.but_rate).performClick();
        waitFor("the rating sent", stars::isFinishing);
        List<Dispatch.Command> reviews = driver.sent("review");
        assertEquals(1, reviews.size());
        // The review carries the order id as its value and the star number, 2, as its rating.
        assertEquals(String.valueOf(first.id), reviews.get(0).value);
        assertEquals("2", reviews.get(0).get("rating"));
        assertEquals("Rude and late", reviews.get(0).get("note"));
        assertEquals("true", reviews.get(0).get("addToBlackList"));

        // the second trip's rating is declined: not sent, not asked again
        trip(screen, second);
        // After the second trip the my-orders list is null rather than empty.
        waitFor("no orders left", () -> gv.getMy_order_list() == null);
        screen = open(OrderActivity.class, null).get();
        next(screen, Dialogstar.class).findViewById(R.id.rate_cancel).performClick();
        screen = open(OrderActivity.class, null).get();
        // A declined rating does not start the dialog again on the next open.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(1, driver.sent("review").size());
    }
}
