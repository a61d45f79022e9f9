/*
 * Runs auctions from the dispatch side and answers them on NewAuctionActivity. A priced auction
 * gets a bid with an edited price from the ten-minute button. An unpriced one hides the price and
 * is declined while its sound repeats. One left with the back key stops repeating and does not
 * block the next auction from opening. Each auction is opened only after the app holds it and the
 * previous screen's static reference is cleared.
 */
package com.draremex.client;

import static com.draremex.client.OrderActivityOrdersTest.plays;
import static com.draremex.client.OrderActivityOrdersTest.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.draremex.DriverAppTest;
import com.draremex.stub.Dispatch;
import com.draremex.stub.Order;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** An auction opens NewAuctionActivity with its sound; the driver bids or declines. */
public class NewAuctionActivityTest extends DriverAppTest {

    @Test
    public void bidsOnOneAuctionAndDeclinesTheNext() {
        recordSounds();
        dispatch.addTariff("Standard", 50, 10);
        Order first = dispatch.addOrder("Main st 1", 50.45, 30.52, 1);
        Order second = dispatch.addOrder("Lake st 9", 50.46, 30.53, 1);
        goOnline();

        dispatch.startAuction(first.id, 120);
        Activity auction = opened().get();
        assertEquals("Main st 1", text(auction, R.id.order_address));
        EditText price = auction.findViewById(R.id.order_edit_price);
        assertEquals("120", price.getText().toString());
        price.setText("110");
        auction.findViewById(R.id.button_ok_10min).performClick();
        // The bid counts as taken once the order holds it and the app's first pending auction slot
        // is empty.
        waitFor("the bid", () -> first.bids.containsKey(driver.login) && gv.getURL_set_auction()[0] == null);
        Dispatch.Command bid = first.bids.get(driver.login);
        // "1" is the bid code, "10" the button's minutes and "110" the edited price, lowered from
        // the offered 120.
        assertEquals(asList("1", "10", "110", driver.login),
                asList(bid.value, bid.get("time"), bid.get("price"), bid.get("login")));

        dispatch.startAuction(second.id, 0);
        auction = opened().get();
        assertEquals(View.GONE, auction.findViewById(R.id.price_layout).getVisibility());
        // after an answered auction, the next one's alert still repeats every 10 s
        waitFor("the repeated alert", () -> plays(players, R.raw.auction) == 3);
        auction.findViewById(R.id.button_cancel).performClick();
        waitFor("declined", () -> second.bids.containsKey(driver.login) && gv.getURL_set_auction()[0] == null);
        assertEquals("2", second.bids.get(driver.login).value);

        // left with the back key: the alert stops, and the next auction opens
        Order third = dispatch.addOrder("Hill rd 5", 50.44, 30.51, 1);
        dispatch.startAuction(third.id, 0);
        ActivityController<NewAuctionActivity> left = opened();
        // Counted at the moment of leaving; the count must not grow while the test waits past one
        // 10 s repeat.
        long alerts = plays(players, R.raw.auction);
        left.get().onBackPressed();
        left.pause().stop().destroy();
        long gone = System.currentTimeMillis();
        waitFor("the next alert's time", () -> System.currentTimeMillis() > gone + 11000);
        assertEquals(alerts, plays(players, R.raw.auction));
        // Cancels the left auction's order before the next auction starts.
        dispatch.cancel(third.id);
        Order fourth = dispatch.addOrder("Oak st 7", 50.47, 30.50, 1);
        dispatch.startAuction(fourth.id, 0);
        assertEquals("Oak st 7", text(opened().get(), R.id.order_address));
    }

    private ActivityController<NewAuctionActivity> opened() {
        // Waits until the previous screen has cleared its static activity reference, so the intent
        // read next belongs to the new auction.
        waitFor("the auction", () -> gv.getAuction() != null && NewAuctionActivity.activity == null);
        return open(NewAuctionActivity.class, waitForStart(NewAuctionActivity.class));
    }
}
