package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.webkit.WebView;
import android.widget.TextView;

import com.draremex.DriverAppTest;
import com.draremex.other.AdapterOrderHistory;
import com.draremex.stub.Driver;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The menu's Account and Rating buttons: account pages, statistics, pay links, marks, refuel page. */
public class MenuActivityAccountTest extends DriverAppTest {

    private MenuActivity menu;

    /** Clicks a menu button and returns the screen it starts (the ones started before are skipped). */
    private Intent click(int button) {
        while (shadowOf(menu).getNextStartedActivity() != null) ;
        menu.findViewById(button).performClick();
        // This is null when the click started nothing.
        return shadowOf(menu).getNextStartedActivity();
    }

    private <T extends Activity> T follow(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent).get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void accountShowsPagesOfOperationsStatisticsWithCommissionAndOpensAPayLink() {
        // Twelve bookings of 10, 20, …, 120 add up to the balance of 780.
        for (int i = 1; i <= 12; i++) dispatch.book("17", i * 10, "Top-up " + i, "card");
        dispatch.payLinks.add(new String[]{"1", "Bank", "https://bank.example/pay"});
        dispatch.payLinks.add(new String[]{"2", "Wallet", "https://wallet.example/pay?driver=17"});
        // Twelve trips on 04.03 at commission 5 make that day's 60; the trip of 05.03 adds a newer
        // day with commission 30.
        for (int i = 10; i < 22; i++) {
            driver.trips.add(new Driver.Trip("2025-03-04 " + i + ":00:00", "Stop " + i + " - Park", 50, 3, "0", 5));
        }
        driver.trips.add(new Driver.Trip("2025-03-05 18:30:00", "Station - Airport", 300, 20, "5", 30));
        goOnline();
        menu = open(MenuActivity.class, null).get();

        Intent intent = click(R.id.btn_account);
        // The account button first asks for a new login.
        assertEquals("&log_in=1", gv.getURL_login());
        AccountAndRatingActivity account = follow(AccountAndRatingActivity.class, intent);
        assertEquals(0, ((TabHost) account.findViewById(android.R.id.tabhost)).getCurrentTab());

        // ten operations a page; the driver scrolls to the end of page 1 and page 2 follows
        ListView operations = account.findViewById(R.id.listAccount);
        waitFor("page 1", () -> operations.getAdapter().getCount() == 10);
        // Selecting the last row of page 1 (index 9) asks for page 2.
        operations.setSelection(9);
        waitFor("page 2", () -> operations.getAdapter().getCount() == 12);
        assertEquals("Баланс:  780", text(account, R.id.textAccount));

        // statistics, on the orders tab: the days, newest first, each with its commission
        ((TabHost) account.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        ListView history = account.findViewById(R.id.list_ord_his);
        waitFor("trips by day", () -> history.getAdapter() != null && history.getAdapter().getCount() == 2);
        // Idling lays out the rows, so that getChildAt(0) exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Комиссия - 30.0 UAH", ((TextView) history.getChildAt(0)
                .findViewById(R.id.order_his_comission_per_day)).getText().toString());

        // a day's totals and its trips, ten a page
        shadowOf(history).performItemClick(1);
        waitFor("the day's totals", () -> text(account, R.id.order_his_orders_per_period).endsWith("- 12"));
        assertEquals("Комиссия - 60.0 UAH", text(account, R.id.order_his_comission_per_period));
        assertEquals("04.03.2025", text(account, R.id.order_his_textDate_Start));
        waitFor("the day's trips", () -> history.getAdapter() instanceof AdapterOrderHistory
                && history.getAdapter().getCount() == 10);
        // page 2 is refused (the driver's key has just been changed): the end of the list asks again
        driver.authKey = "changed";
        history.setSelection(9);
        waitFor("the refusal", () -> account.findViewById(R.id.loading2).getVisibility() == View.GONE);
        // Taking back the app's own key lets the retry be accepted.
        driver.authKey = gv.getAuthKey();
        history.setSelection(9);
        waitFor("their page 2", () -> history.getCount() == 12);
        history.setSelection(11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, history.getLastVisiblePosition());

        // Back from the day's trips leaves the days; the screen still takes in the account
        account.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        account.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor("the days", () -> history.getAdapter() != null && history.getAdapter().getCount() == 2);
        dispatch.book("17", 100, "Top-up 13", "card");
        ((TabHost) account.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        // Reaching the end of the 12 operations asks again, and that reply brings 780 + 100.
        operations.setSelection(11);
        waitFor("the new balance", () -> text(account, R.id.textAccount).equals("Баланс:  880"));

        // the pay systems: the chosen one's link opens
        account.findViewById(R.id.pay_sys).performClick();
        // Item 1 is the second pay link, the wallet one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent link = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://wallet.example/pay?driver=17", link.getDataString());
    }

    @Test
    public void theStatisticsDayListAsksForEachPageOnce() {
        for (int day = 1; day <= 15; day++) {
            // Fifteen days with one trip each: a page of 10, then a short page of 5.
            driver.trips.add(new Driver.Trip(String.format("2025-03-%02d 10:00:00", day), "Stop - Park", 50, 3, "0", 5));
        }
        goOnline();
        menu = open(MenuActivity.class, null).get();
        AccountAndRatingActivity account = follow(AccountAndRatingActivity.class, click(R.id.btn_account));
        ((TabHost) account.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();

        ListView history = account.findViewById(R.id.list_ord_his);
        waitFor("page 1", () -> history.getAdapter() != null && history.getAdapter().getCount() == 10);
        // page 2 is refused (the driver's key has just been changed): page 1 stays, the end asks again
        driver.authKey = "changed";
        history.setSelection(9);
        waitFor("the refusal", () -> account.findViewById(R.id.loading2).getVisibility() == View.GONE);
        driver.authKey = gv.getAuthKey();
        history.setSelection(9);
        waitFor("page 2", () -> history.getAdapter().getCount() == 15);
        // the last page was not full: the end of the list asks for nothing more
        history.setSelection(14);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, account.findViewById(R.id.loading2).getVisibility());
    }

    @Test
    public void ratingShowsTheMarksUntilTheServiceTurnsOnItsRefuelPage() {
        dispatch.rate("17", 5, "Polite");
        dispatch.rate("17", 4, "");
        goOnline();
        menu = open(MenuActivity.class, null).get();
        // the service turns the refuel page on; the app learns it at its next login
        driver.settings[67] = "t";

        AccountAndRatingActivity rating = follow(AccountAndRatingActivity.class, click(R.id.btn_rating));
        // The rating button opens the account screen on its third tab.
        assertEquals(2, ((TabHost) rating.findViewById(android.R.id.tabhost)).getCurrentTab());
        ListView marks = rating.findViewById(R.id.ratingList);
        waitFor("the marks", () -> marks.getAdapter().getCount() == 2);
        // The marks 5 and 4 average 4.5, which is 90 on a scale of 100.
        assertEquals("4.5 ", text(rating, R.id.rating));
        assertEquals("90", text(rating, R.id.rating100));
        // the row of the 5 reused for the 4, as on a scroll: four stars
        View reused = marks.getAdapter().getView(0, marks.getAdapter().getView(1, null, marks), marks);
        assertEquals(R.drawable.false_star1, shadowOf(((ImageView) reused.findViewById(R.id.star5)).getDrawable()).getCreatedFromResId());

        // without its address the page cannot open: the menu says so
        waitFor("the new login", () -> gv.getURL_login().isEmpty() && gv.isDiscountActive());
        assertNull(click(R.id.btn_rating));
        assertEquals(menu.getString(R.string.parameters_alert), ShadowToast.getTextOfLatestToast());

        driver.settings[68] = "https://fuel.example/refuel?driver=17";
        // Opening the account asks for the login that brings in the address set above.
        click(R.id.btn_account);
        waitFor("the next login", () -> gv.getURL_login().isEmpty() && !gv.getDiscountUrl().isEmpty());
        Intent refuel = click(R.id.btn_rating);
        assertEquals(WebViewActivity.class.getName(), refuel.getComponent().getClassName());
        ActivityController<WebViewActivity> screen = open(WebViewActivity.class, refuel);
        WebView view = screen.get().findViewById(R.id.webview);
        assertEquals(driver.settings[68], shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // the phone is turned: the rebuilt screen restores the page, which can still close it
        WebViewActivity page = screen.recreate().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
        // Robolectric's WebView runs no script: the page's MobileDevice.backToWork() is called here
        ((WebViewActivity.WebAppInterface) web.getJavascriptInterface("MobileDevice")).backToWork();
        assertTrue(page.isFinishing());
    }
}
