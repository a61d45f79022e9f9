/*
 * Robolectric tests of how orders from the dispatch stub's poll reach OrderActivity. They cover
 * the free, pre-order and my-orders lists, the new-order sound, toast and Dialog_new_order window,
 * the radius and swipe filters, and the landscape map. Poll answers arrive asynchronously, so each
 * test seeds the stub, goes online and then waits on the app's global state or on the lists. The
 * static helpers row, addresses, text and saveSettings are shared with
 * OrderActivityRequestOrderTest. row and addresses read through the list adapters, so they see the
 * data whether or not the ListView has laid out its rows. markers and route pick the order markers
 * and the pickup road out of the map's overlays.
 */
package com.draremex.client;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.draremex.DriverAppTest;
import com.draremex.other.dialogs.Dialog_new_order;
import com.draremex.stub.Driver;
import com.draremex.stub.Order;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** The poll's orders reach OrderActivity's three tabs, announced by sound, toast and window. */
public class OrderActivityOrdersTest extends DriverAppTest {

    @Test
    public void showsFreePreAndMyOrdersAsTheyCome() {
        // Sound plays from here on are counted through players.
        recordSounds();
        dispatch.addTariff("Standard", 50, 10);
        Order first = dispatch.addOrder("Main st 1", 50.45, 30.52, 1);
        first.comment = "call at door";
        first.price = 80;
        dispatch.addOrder("Lake st 9", 50.46, 30.53, 1);
        // A set preTime makes this a pre-order, so it is listed in listPrOrder and announced with
        // newprorder.
        dispatch.addOrder("Park av 3", 50.47, 30.50, 1).preTime = "2030-01-01 10:00:00";
        Order mine = dispatch.addOrder("Hill rd 5", 50.44, 30.51, 1);
        // Accepted by this driver, this order belongs in listMyOrder and not among the free
        // orders.
        mine.state = Order.State.ACCEPTED;
        mine.driver = driver.login;
        driver.settings[34] = "t"; // the new-order window
        goOnline();
        waitFor("orders", () -> gv.getOrder_list() != null);

        // The first poll brings two free orders, yet neworder is expected to play once; the later
        // River st 2 raises the count to two.
        assertEquals(1, plays(players, R.raw.neworder));
        assertEquals(1, plays(players, R.raw.newprorder));
        assertTrue(ShadowToast.showedToast("Lake st 9"));
        // The windows are expected in this order: first the pre-order's, then Lake st 9's. No
        // window is checked for Main st 1.
        Activity window = open(Dialog_new_order.class, waitForStart(Dialog_new_order.class)).get();
        assertEquals("Park av 3", text(window, R.id.order_address));
        window = open(Dialog_new_order.class, waitForStart(Dialog_new_order.class)).get();
        assertEquals("Lake st 9", text(window, R.id.order_address));

        OrderActivity screen = open(OrderActivity.class, null).get();
        // The screen opens on tab 2; tab 1 is the pre-orders tab used further down.
        assertEquals(2, OrderActivity.mTabHost.getCurrentTab());
        assertEquals(asList("Main st 1", "Lake st 9"), addresses(screen, R.id.listOrder));
        View row = row(screen, R.id.listOrder, 0);
        assertEquals("call at door", text(row, R.id.order_comment));
        // A price of 80 is shown with the UAH suffix and no space between them.
        assertEquals("80UAH", text(row, R.id.order_summ));
        assertEquals(asList("Park av 3"), addresses(screen, R.id.listPrOrder));
        assertEquals(asList("Hill rd 5"), addresses(screen, R.id.listMyOrder));

        dispatch.addOrder("River st 2", 50.45, 30.54, 1);
        waitFor("the new order", () -> addresses(screen, R.id.listOrder).size() == 3);
        assertEquals(2, plays(players, R.raw.neworder));

        // a new pre-order is toasted unless the pre-orders tab shows it
        OrderActivity.mTabHost.setCurrentTab(0);
        dispatch.addOrder("Oak st 7", 50.47, 30.50, 1).preTime = "2030-01-01 11:00:00";
        // With tab 0 showing, the new pre-order is toasted as its address and preTime on two
        // lines.
        waitFor("the toast", () -> ShadowToast.showedToast("Oak st 7\n2030-01-01 11:00:00"));
        OrderActivity.mTabHost.setCurrentTab(1);
        dispatch.addOrder("Elm st 8", 50.47, 30.50, 1).preTime = "2030-01-01 12:00:00";
        waitFor("the pre-order", () -> addresses(screen, R.id.listPrOrder).size() == 3);
        // With tab 1 showing, Elm st 8 is listed there and not toasted.
        assertFalse(ShadowToast.showedToast("Elm st 8\n2030-01-01 12:00:00"));
    }

    @Test
    public void newOrderWindowShowsAnOlderServersRowAndClosesOnRowsItCannotShow() {
        driver.settings[34] = "t"; // the new-order window
        // Rows come without address lists, which is the older server's layout that the window must
        // still show.
        dispatch.addressLists = false;
        dispatch.addTariff("Standard", 50, 10);
        Order first = dispatch.addOrder("Main st 1", 50.45, 30.52, 1);
        goOnline();
        Activity window = open(Dialog_new_order.class, waitForStart(Dialog_new_order.class)).get();
        assertEquals("Main st 1", text(window, R.id.order_address));

        dispatch.addOrder("Lake st 9", 50.46, 30.53, 0); // no tariff
        // An order with tariff 0 cannot be shown in the window, so its window finishes itself as
        // soon as it is created.
        assertTrue(open(Dialog_new_order.class, waitForStart(Dialog_new_order.class)).get().isFinishing());

        // another driver takes the first order before the window of the newest comes up
        dispatch.addOrder("Park av 3", 50.47, 30.50, 1);
        // The window's intent is taken before the cancel, so the window is created only after the
        // order list has changed.
        Intent announced = waitForStart(Dialog_new_order.class);
        dispatch.cancel(first.id);
        // Three orders less the cancelled one leave Lake st 9 and Park av 3.
        waitFor("the order gone", () -> gv.getOrder_list().length == 2);
        assertTrue(open(Dialog_new_order.class, announced).get().isFinishing());
        // the orders list shows the order without a tariff
        assertEquals(asList("Lake st 9", "Park av 3"), addresses(open(OrderActivity.class, null).get(), R.id.listOrder));
    }

    @Test
    public void radiusFromTheSettingsAndASwipeHideOrders() throws Exception {
        dispatch.addTariff("Standard", 50, 10);
        dispatch.addOrder("Near st 1", 50.451, 30.521, 1);
        dispatch.addOrder("Close st 2", 50.455, 30.53, 1);
        dispatch.addOrder("Far st 3", 50.60, 30.70, 1);
        Order pre = dispatch.addOrder("Park av 3", 50.47, 30.50, 1);
        pre.preTime = "2030-01-01 10:00:00";
        goOnline();
        // The 2 km radius is measured from 50.45,30.52: Near st 1 is about 0.13 km away, Close st
        // 2 about 0.9 km and Far st 3 about 21 km.
        locateAt(50.45, 30.52);
        saveSettings(open(SetupActivity.class, null).get(), host, driver, setup -> {
            ((TextView) setup.findViewById(R.id.setup_radius)).setText("2");
            ((CheckBox) setup.findViewById(R.id.setup_hide_swipe)).setChecked(true);
        });
        ActivityController<OrderActivity> first = open(OrderActivity.class, null);
        OrderActivity screen = first.get();
        waitFor("orders within 2 km", () -> addresses(screen, R.id.listOrder).equals(asList("Near st 1", "Close st 2")));

        // the list laid out; the first swipe only marks the row, the second slides it away
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getChildAt needs a row that has been laid out; child 1 is Close st 2.
        View row = ((ListView) screen.findViewById(R.id.listOrder)).getChildAt(1);
        swipe(row);
        swipe(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After the 500 ms slide the swiped order is gone from the list.
        assertEquals(asList("Near st 1"), addresses(screen, R.id.listOrder));
        Order added = dispatch.addOrder("New st 4", 50.452, 30.522, 1);
        waitFor("the next order", () -> addresses(screen, R.id.listOrder).size() == 2);
        // New st 4, about 0.27 km away, joins the list, while Close st 2 stays hidden even though
        // the stub still offers it.
        assertEquals(asList("Near st 1", "New st 4"), addresses(screen, R.id.listOrder));

        // two swipes on a pre-order hide that pre-order, not the free order in its row's place
        OrderActivity.mTabHost.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        row = ((ListView) screen.findViewById(R.id.listPrOrder)).getChildAt(0);
        swipe(row);
        swipe(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(asList("Near st 1", "New st 4"), addresses(screen, R.id.listOrder));
        // The hidden pre-order's id goes into the same ordersHide set that free orders use.
        assertTrue(gv.getSharedPreferences(OrderActivity.ORDERS_HIDE_PREF_NAME, 0)
                .getStringSet("ordersHide", null).contains(String.valueOf(pre.id)));
        waitFor("the pre-order hidden", () -> !addresses(screen, R.id.listPrOrder).contains("Park av 3"));
        assertEquals(asList("Near st 1", "New st 4"), addresses(screen, R.id.listOrder));

        // opened again, the screen starts from the stored set: what it hides is stored on disk too
        first.pause().stop().destroy();
        OrderActivity again = open(OrderActivity.class, null).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child 1 is now New st 4, so its id is the one that must reach the file; Close st 2 stays
        // out because of the stored set.
        row = ((ListView) again.findViewById(R.id.listOrder)).getChildAt(1);
        swipe(row);
        swipe(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(asList("Near st 1"), addresses(again, R.id.listOrder));
        // SharedPreferences keeps each file as shared_prefs/<name>.xml under the data dir, with
        // every member of a string set written as a <string> element.
        String stored = new String(Files.readAllBytes(new File(gv.getDataDir(),
                "shared_prefs/" + OrderActivity.ORDERS_HIDE_PREF_NAME + ".xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(stored.contains("<string>" + added.id + "</string>"));
    }

    @Test
    public void landscapeMapAddsMovesAndDropsOrderMarkers() {
        // The map is looked up in the landscape configuration.
        RuntimeEnvironment.setQualifiers("+land");
        driver.settings[35] = "4"; // map tiles from this machine
        driver.settings[44] = host;
        dispatch.addTariff("Standard", 50, 10);
        Order first = dispatch.addOrder("Main st 1", 50.451, 30.521, 1);
        // an accepted order without a destination: the road to its pickup
        Order mine = dispatch.addOrder("Hill rd 5", 50.44, 30.51, 1);
        mine.state = Order.State.ACCEPTED;
        mine.driver = driver.login;
        goOnline();
        locateAt(50.45, 30.52);
        OrderActivity screen = open(OrderActivity.class, null).get();
        MapView map = screen.findViewById(R.id.map_order);
        // One marker with an id is expected, for the free order. The accepted order shows instead
        // as the route from the driver at 50.45,30.52 to its pickup at 50.44,30.51.
        waitFor("marker and route", () -> markers(map).size() == 1 && route(map) != null);
        assertEquals(asList(new GeoPoint(50.45, 30.52), new GeoPoint(50.44, 30.51)), route(map));
        Order second = dispatch.addOrder("Lake st 9", 50.455, 30.53, 1);
        waitFor("the new order's marker", () -> new GeoPoint(50.455, 30.53).equals(markers(map).get(String.valueOf(second.id))));

        // The change is made while holding the stub's monitor, so it does not interleave with stub
        // code that synchronizes on the same object.
        synchronized (dispatch) {
            first.lat = 50.46;
        }
        dispatch.cancel(second.id);
        // The next polls must move first's marker to the new latitude and drop second's marker.
        waitFor("moved and dropped", () -> markers(map).size() == 1
                && new GeoPoint(50.46, 30.521).equals(markers(map).get(String.valueOf(first.id))));
    }

    /** Order markers on the map by order id. */
    private static Map<String, GeoPoint> markers(MapView map) {
        // Markers without an id are left out, and a later marker with the same id replaces an
        // earlier one in the map.
        Map<String, GeoPoint> found = new HashMap<>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker && ((Marker) o).getId() != null) found.put(((Marker) o).getId(), ((Marker) o).getPosition());
        }
        return found;
    }

    /** The driver's road to his order's pickup, or null. */
    private static List<GeoPoint> route(MapView map) {
        for (Overlay o : map.getOverlays()) {
            // The route is told apart from other polylines only by its outline colour #33a8ff, and
            // the first such polyline is the one returned.
            if (o instanceof Polyline && Color.parseColor("#33a8ff") == ((Polyline) o).getOutlinePaint().getColor()) {
                return ((Polyline) o).getActualPoints();
            }
        }
        return null;
    }

    private static void swipe(View row) {
        // All events share one down time, and each comes 10 ms after the one before.
        long t = SystemClock.uptimeMillis();
        // Each pair is an x and an action: down at x 10, moves to 110 and 210, up at 260, all at y
        // 20. One call is therefore a 250 px horizontal drag.
        float[][] moves = {{10, MotionEvent.ACTION_DOWN}, {110, MotionEvent.ACTION_MOVE}, {210, MotionEvent.ACTION_MOVE},
                {260, MotionEvent.ACTION_UP}};
        for (int i = 0; i < moves.length; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, (int) moves[i][1], moves[i][0], 20, 0));
        }
    }

    /** The driver fills the settings screen with this run's server and login, then what fill sets, and saves it. */
    static void saveSettings(Activity setup, String host, Driver driver, Consumer<Activity> fill) {
        ((TextView) setup.findViewById(R.id.setup_server)).setText(host);
        ((TextView) setup.findViewById(R.id.setup_key)).setText("0");
        ((TextView) setup.findViewById(R.id.setup_login)).setText(driver.login);
        ((TextView) setup.findViewById(R.id.setup_pass)).setText(driver.pass);
        // fill runs after the login fields and before save, so whatever it sets is saved too and
        // can overwrite those fields.
        fill.accept(setup);
        setup.findViewById(R.id.setup_btn_save).performClick();
    }

    /** How often the app started the raw sound. */
    static long plays(List<MediaPlayer> players, int rawSound) {
        // Counts players by their raw resource id, so each start of that sound counts, repeats
        // included.
        return players.stream().filter(p -> shadowOf(p).getSourceResId() == rawSound).count();
    }

    static View row(Activity screen, int list, int i) {
        ListView view = screen.findViewById(list);
        // getView with a null convertView builds a new row from the adapter. Rows can therefore be
        // read before layout and beyond the visible ones.
        return view.getAdapter().getView(i, null, view);
    }

    static List<String> addresses(Activity screen, int list) {
        List<String> texts = new ArrayList<>();
        // The count comes from the adapter, so this is the list's data rather than its visible
        // rows.
        for (int i = 0; i < ((ListView) screen.findViewById(list)).getAdapter().getCount(); i++) {
            texts.add(text(row(screen, list, i), R.id.order_address));
        }
        return texts;
    }

    static String text(Object in, int id) {
        // Anything that is neither an Activity nor a View fails with ClassCastException.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
