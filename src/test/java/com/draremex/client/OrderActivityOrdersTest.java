package com.draremex.client;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draremex.DriverAppTest;
import com.draremex.RealTabHost;
import com.draremex.other.dialogs.Dialog_new_order;
import com.draremex.stub.Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The poll's orders reach OrderActivity's three tabs, announced by sound, toast and window. */
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class OrderActivityOrdersTest extends DriverAppTest {

    @Test
    public void showsFreePreAndMyOrdersAsTheyCome() {
        hearSounds();
        dispatch.addTariff("Standard", 50, 10);
        Order first = dispatch.addOrder("Main st 1", 50.45, 30.52, 1);
        first.comment = "call at door";
        first.price = 80;
        dispatch.addOrder("Lake st 9", 50.46, 30.53, 1);
        dispatch.addOrder("Park av 3", 50.47, 30.50, 1).preTime = "2030-01-01 10:00:00";
        Order mine = dispatch.addOrder("Hill rd 5", 50.44, 30.51, 1);
        mine.state = Order.State.ACCEPTED;
        mine.driver = driver.login;
        driver.settings[34] = "t";
        goOnline();
        waitFor("orders", () -> gv.getOrder_list() != null);

        assertEquals(1, played(R.raw.neworder));
        assertEquals(1, played(R.raw.newprorder));
        assertTrue(ShadowToast.showedToast("Lake st 9"));
        Activity window = Robolectric.buildActivity(Dialog_new_order.class, started(Dialog_new_order.class)).setup().get();
        assertEquals("Park av 3", text(window, R.id.order_address));
        window = Robolectric.buildActivity(Dialog_new_order.class, started(Dialog_new_order.class)).setup().get();
        assertEquals("Lake st 9", text(window, R.id.order_address));

        OrderActivity screen = Robolectric.buildActivity(OrderActivity.class).setup().get();
        assertEquals(2, OrderActivity.mTabHost.getCurrentTab());
        assertEquals(asList("Main st 1", "Lake st 9"), addresses(screen, R.id.listOrder));
        View row = row(screen, R.id.listOrder, 0);
        assertEquals("call at door", text(row, R.id.order_comment));
        assertEquals("80UAH", text(row, R.id.order_summ));
        assertEquals(asList("Park av 3"), addresses(screen, R.id.listPrOrder));
        assertEquals(asList("Hill rd 5"), addresses(screen, R.id.listMyOrder));

        dispatch.addOrder("River st 2", 50.45, 30.54, 1);
        waitFor("the new order", () -> addresses(screen, R.id.listOrder).size() == 3);
        assertEquals(2, played(R.raw.neworder));
    }

    static View row(Activity screen, int list, int i) {
        ListView view = screen.findViewById(list);
        return view.getAdapter().getView(i, null, view);
    }

    static List<String> addresses(Activity screen, int list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ListView) screen.findViewById(list)).getAdapter().getCount(); i++) {
            texts.add(text(row(screen, list, i), R.id.order_address));
        }
        return texts;
    }

    static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
