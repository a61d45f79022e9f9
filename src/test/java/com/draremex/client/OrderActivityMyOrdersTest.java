/*
 * Robolectric tests of the "my orders" tab. Each test seeds the dispatch stub with orders this
 * driver has accepted, sets driver settings and goes online. It then presses buttons on the rows
 * of OrderActivity and checks two things: the screen (enabled buttons, toasts, started intents)
 * and what reached the stub (order states and sent commands). Robolectric does not run the
 * activities the screen starts, so the tests take the started intent, open the next activity
 * themselves and hand its result back with receiveResult. The private install and choose helpers
 * set up the package manager and the stored navigator choice that navigatesToTheOrdersPoints
 * depends on.
 */
package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.draremex.other.NavigationApps;
import com.draremex.other.dialogs.Dialog_order_cancel_reason;
import com.draremex.stub.Order;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The driver serves his accepted orders from the "my orders" tab. */
public class OrderActivityMyOrdersTest extends MyOrdersAppTest {

    @Test
    public void arrivesAtAnOrderOnceNearEnough() {
        // Standing at 50.40,30.50, this pickup is about 0.13 km away: 0.001° of latitude is about
        // 111 m, and 0.001° of longitude here is about 71 m. The far pickup is about 9 km away.
        Order near = accepted("Main st 1", 50.401, 30.501);
        Order far = accepted("Far st 9", 50.45, 30.60);
        // Only the far order carries the lock; the near one is served without it.
        far.lockedUntilNear = true;
        driver.settings[59] = "t";
        driver.settings[75] = "1000";
        goOnline();
        locateAt(50.40, 30.50);
        // The assertions below take row 0 as the near order and row 1 as the far one.
        OrderActivity screen = myOrders(2);

        // the far order cannot be served from here, the near one can
        assertFalse(row(screen, 1).findViewById(R.id.btn_on_position).isEnabled());
        assertFalse(row(screen, 1).findViewById(R.id.btn_client_in_car).isEnabled());
        assertTrue(row(screen, 0).findViewById(R.id.btn_on_position).isEnabled());

        OrderWaitActivity waiting = arrive(screen, 0);
        waitFor("arrival sent", () -> near.state == Order.State.ON_POSITION);
        assertNotNull(sent("2", near));
        TextView timer = waiting.findViewById(R.id.textTimer);
        // The timer must read as a running count under ten minutes (00:0m:ss) and must have moved
        // past 00:00:00, which shows it is ticking and was not only laid out.
        waitFor("the waiting timer", () -> timer.getText().toString().matches("00:0\\d:\\d\\d")
                && !timer.getText().toString().equals("00:00:00"));

        // driving up to the far order unlocks it
        locateAt(50.4495, 30.6);
        // The far row is read again from a newly opened screen, after the move.
        OrderActivity again = open(OrderActivity.class, null).get();
        assertTrue(row(again, 1).findViewById(R.id.btn_on_position).isEnabled());
    }

    @Test
    public void servesTheOrdersOfAServerThatSendsNoLock() {
        // an older server's rows end with the route (field 28)
        dispatch.columns.put("my_order", 29);
        accepted("Main st 1", 50.401, 30.501);
        goOnline();
        OrderActivity screen = myOrders(1);
        assertTrue(row(screen, 0).findViewById(R.id.btn_on_position).isEnabled());
    }

    @Test
    public void cancelsAnOrderWithAReason() {
        Order kept = accepted("Main st 1", 50.401, 30.501);
        Order dropped = accepted("Lake st 2", 50.41, 30.51);
        // One cancel reason is on offer, so the dialog below insists that a reason is entered.
        dispatch.cancelReasons.add(new String[]{"Car broke down", "f", "f"});
        goOnline();
        OrderActivity screen = myOrders(2);

        row(screen, 1).findViewById(R.id.button_cancel).performClick();
        // The intent is only peeked, not taken, so that the dialog's result can be delivered
        // against it further down.
        Intent ask = shadowOf(screen).peekNextStartedActivity();
        Dialog_order_cancel_reason reasons = next(screen, Dialog_order_cancel_reason.class);
        // a reason is required where the service has reasons
        reasons.findViewById(R.id.btn_yes).performClick();
        assertEquals(reasons.getString(R.string.reason_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(reasons.isFinishing());
        ((EditText) reasons.findViewById(R.id.reason)).setText("Car broke down");
        reasons.findViewById(R.id.btn_yes).performClick();
        // Robolectric does not carry a finished activity's result back by itself, so the dialog's
        // result code and intent are delivered here by hand.
        shadowOf(screen).receiveResult(ask, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());

        // The cancelled order goes back to FREE with the typed reason, and the other accepted
        // order stays with the driver.
        waitFor("the order released", () -> dropped.state == Order.State.FREE);
        assertEquals("Car broke down", sent("5", dropped).get("reason"));
        assertEquals(Order.State.ACCEPTED, kept.state);
        waitFor("one order left", () -> gv.getMy_order_list().length == 1);
    }

    @Test
    public void callsTheClientThroughTheServer() {
        Order withPhone = accepted("Main st 1", 50.401, 30.501);
        // Only row 0 gets a number; row 1 is the client without one.
        withPhone.phone = "+380501112233";
        accepted("Lake st 2", 50.41, 30.51);
        driver.settings[33] = "t";
        goOnline();
        OrderActivity screen = myOrders(2);

        row(screen, 0).findViewById(R.id.btn_phone_client).performClick();
        waitFor("the call placed", () -> screen.getString(R.string.t_wait_call).equals(ShadowToast.getTextOfLatestToast()));
        // The call request names the order by its id and carries no phone number.
        assertEquals(String.valueOf(withPhone.id), driver.sent("set_phone_to_client").get(0).get("id_order"));
        // the server cannot call a client without a number
        row(screen, 1).findViewById(R.id.btn_phone_client).performClick();
        waitFor("no call", () -> screen.getString(R.string.t_not_available).equals(ShadowToast.getTextOfLatestToast()));
        // Neither press opened a dialer; in this mode the call goes through the server.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void callsTheClientFromThePhone() {
        Order ok = accepted("Main st 1", 50.401, 30.501);
        ok.phone = "+380501112233";
        Order bad = accepted("Lake st 2", 50.41, 30.51);
        // A four-digit number is rejected with a toast before anything is dialled.
        bad.phone = "1234";
        goOnline();
        OrderActivity screen = myOrders(2);

        row(screen, 0).findViewById(R.id.btn_phone_client).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // +380501112233 is dialled as 0501112233: the +38 prefix is dropped.
        assertEquals("tel:0501112233", dial.getDataString());
        row(screen, 1).findViewById(R.id.btn_phone_client).performClick();
        assertEquals(screen.getString(R.string.t_wrong_number), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Dialling from the phone sends no set_phone_to_client request to the server.
        assertTrue(driver.sent("set_phone_to_client").isEmpty());
    }

    /**
     * Registers a stub activity pkg.Main that handles https VIEW intents, so a navigation intent
     * aimed at that package resolves. Once checkActivities(true) is on, an intent with no matching
     * activity makes startActivity throw instead of being recorded.
     */
    private void install(String pkg) {
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        shadowOf(gv.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(gv.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /**
     * Stores the navigator by its enum ordinal, so reordering NavigationApps.Apps changes what a
     * stored value means. commit writes synchronously, so the very next click already reads the
     * choice.
     */
    private void choose(NavigationApps.Apps app) {
        gv.getSharedPreferences("NavigationApp", Activity.MODE_PRIVATE).edit()
                .putInt("navigation_application", app.ordinal()).commit();
    }

    @Test
    public void navigatesToTheOrdersPoints() {
        // Pickup 50.44,30.51 and destination 50.40,30.60 differ, so the Google route below carries
        // the pickup as a waypoint and the destination as its end.
        Order trip = accepted("Main st 1", 50.44, 30.51);
        trip.destination = "Airport";
        trip.destLat = 50.40;
        trip.destLon = 30.60;
        Order pickupOnly = accepted("Lake st 2", 50.42, 30.55);
        driver.settings[59] = "t";
        install("com.google.android.apps.maps");
        // From here on, starting an activity that nothing handles throws; this is what sets the
        // uninstalled Waze apart below.
        shadowOf(gv).checkActivities(true);
        goOnline();
        OrderActivity screen = myOrders(2);

        choose(NavigationApps.Apps.GOOGLE);
        row(screen, 0).findViewById(R.id.btn_navigation).performClick();
        Uri route = shadowOf(gv).getNextStartedActivity().getData();
        // Coordinates are written with six decimals, so 50.40 becomes 50.400000.
        assertEquals("50.400000,30.600000", route.getQueryParameter("destination"));
        assertEquals("50.440000,30.510000", route.getQueryParameter("waypoints"));
        // an order without a destination (its route, field 28, is the pickup alone) leads to its pickup
        row(screen, 1).findViewById(R.id.btn_navigation).performClick();
        route = shadowOf(gv).getNextStartedActivity().getData();
        assertEquals("50.420000,30.550000", route.getQueryParameter("destination"));
        assertNull(route.getQueryParameter("waypoints"));
        // a navigator that is not installed
        choose(NavigationApps.Apps.WAZE);
        row(screen, 0).findViewById(R.id.btn_navigation).performClick();
        // The click must end in this toast, not in an exception from the missing app.
        assertEquals(screen.getString(R.string.t_need_google_maps), ShadowToast.getTextOfLatestToast());

        // the client gets in at once; on the trip the map button leads on from the pickup
        row(screen, 0).findViewById(R.id.btn_client_in_car).performClick();
        // The prompt's intent is kept so receiveResult below can answer it.
        Intent ask = shadowOf(screen).peekNextStartedActivity();
        ClientInActivityMyOrder prompt = next(screen, ClientInActivityMyOrder.class);
        prompt.findViewById(R.id.btn_yes).performClick();
        // RESULT_OK without data is the yes answer the screen waits for before it moves on to the
        // tracker.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        TrackerActivity tracker = next(prompt, TrackerActivity.class);
        waitFor("client in sent", () -> trip.state == Order.State.IN_TRIP);
        // Putting the client in the car goes out as command "7" for this order.
        assertNotNull(sent("7", trip));
        choose(NavigationApps.Apps.GOOGLE);
        tracker.findViewById(R.id.btn_map).performClick();
        route = shadowOf(gv).getNextStartedActivity().getData();
        assertEquals("50.400000,30.600000", route.getQueryParameter("destination"));
        // During the trip the pickup is already behind, so only the destination is routed.
        assertNull(route.getQueryParameter("waypoints"));
    }
}
