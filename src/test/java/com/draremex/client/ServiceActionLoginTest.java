/*
 * Checks what the service's login poll leaves behind. The stub dispatch is seeded with tariffs,
 * zones, cancel reasons, pay links, a print template and an order. After goOnline the test
 * compares Global_vars, the files in the app's files dir, the toast and the foreground
 * notification with the stub's data. A second test starts the service with a wrong password and
 * checks that nothing of a login is kept, and a third logs in with a login row cut to 80 columns.
 * The lines helper rebuilds the expected file text from the stub's rows.
 */
package com.draremex.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.draremex.DriverAppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The service's first poll logs in; the reply fills Global_vars, the files, a toast and the notification. */
public class ServiceActionLoginTest extends DriverAppTest {

    @Test
    public void logsInAndLoadsTheSettings() throws Exception {
        dispatch.addTariff("Standard", 50, 10);
        dispatch.addTariff("Comfort", 80, 14);
        dispatch.tariffKm.add(new String[]{"1", "0", "10", "12"});
        dispatch.tariffKm.add(new String[]{"1", "10", "100", "9"});
        dispatch.tariffTime.add(new String[]{"2", "22:00:00", "23:59:59", "5", "1"});
        dispatch.zones.add(new String[]{"1", "30.50", "50.40", "30.60", "50.40", "30.60", "50.50", "30.50", "50.40"});
        dispatch.zones.add(new String[]{"2", "30.70", "50.40", "30.80", "50.40", "30.80", "50.50", "30.70", "50.40"});
        dispatch.cancelReasons.add(new String[]{"Client is late", "f", "t"});
        dispatch.cancelReasons.add(new String[]{"Car broke down", "f", "f"});
        dispatch.payLinks.add(new String[]{"1", "Card", "https://pay.example/card"});
        dispatch.payLinks.add(new String[]{"2", "Wallet", "https://pay.example/wallet"});
        dispatch.printer = "Order %id_order%\nSum %price%";
        dispatch.addOrder("Main st 1", 50.45, 30.52, 2);
        driver.description = "Skoda AA1234";
        driver.balance = 120.5;
        driver.settings[71] = "Help";
        driver.pass = "my secret"; // a space in the password goes out encoded

        goOnline();
        // The asserts below read Global_vars directly, so they wait until the order list has
        // arrived.
        waitFor("orders", () -> gv.getOrder_list() != null);

        String[] row = dispatch.loginRow(driver);
        assertEquals(driver.authKey, gv.getAuthKey());
        // Field 18 of the stub's login row becomes the unit setting.
        assertEquals(row[18], gv.getS_unit());
        assertEquals(1000, gv.getHttp_timer());
        assertArrayEquals(dispatch.tariffRows().toArray(new String[0][]), gv.getTarif_list());
        assertArrayEquals(dispatch.tariffKm.toArray(new String[0][]), gv.getTarif_km());
        assertArrayEquals(dispatch.zones.toArray(new String[0][]), gv.getArea_border());
        assertEquals(2, gv.getCancelReasons().getReasons().size());
        assertEquals("Car broke down", gv.getCancelReasons().getReasons().get(1).getReason());
        assertEquals(Arrays.asList("Card", "Wallet"), Arrays.asList(gv.getTaxiPayService().get(0).getName(),
                gv.getTaxiPayService().get(1).getName()));
        assertEquals(dispatch.printer, gv.getPrinterOutput());
        // The app's order list must match, row for row, the free orders that the stub offers this
        // driver.
        assertArrayEquals(dispatch.freeOrderRows(driver, false).toArray(new String[0][]), gv.getOrder_list());

        // the files a start without the server reads
        assertEquals(lines(dispatch.tariffRows(), 7), file("tarif"));
        // Each file keeps a fixed number of fields per row: 7 for tariffs, 4 for km steps, 5 for
        // time steps and 9 for zones.
        assertEquals(lines(dispatch.tariffKm, 4), file("tarif_km"));
        assertEquals(lines(dispatch.tariffTime, 5), file("tarif_time"));
        assertEquals(lines(dispatch.zones, 9), file("area_border"));
        assertTrue(file("login_setup").startsWith("0|5|5|0|f|t|"));

        // The toast joins the driver's A17, the car description, and the balance with two
        // decimals, so 120.5 shows as 120.50.
        assertTrue(ShadowToast.showedToast(gv.getString(R.string.t_driver_info) + "\n" + gv.getString(R.string.t_call)
                + " A17\nSkoda AA1234\n" + gv.getString(R.string.t_account) + " 120.50"));
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        // settings[71] becomes the title of the notification's first action, and that action's
        // intent opens SosActivity.
        assertEquals("Help", n.actions[0].title.toString());
        assertEquals(SosActivity.class.getName(),
                shadowOf(n.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());

        // the watchdog restarts the service: it takes the settings back from login_setup
        boolean ownTariffs = gv.isTariffChangingOnSelfOrderAllowed();
        service.destroy();
        service = Robolectric.buildService(ServiceAction.class).create().startCommand(0, 2);
        assertTrue(ownTariffs);
        assertEquals(ownTariffs, gv.isTariffChangingOnSelfOrderAllowed());
        assertEquals("t", gv.getBtn_cofee());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheAppStaysOffline() {
        // The service starts first and gets its server, login and wrong password afterwards, on
        // the next poll.
        service = Robolectric.buildService(ServiceAction.class).create().startCommand(0, 1);
        gv.setS_ip_address(host);
        gv.setS_ip_address_active(host);
        gv.setS_login(driver.login);
        gv.setS_pass("wrong");
        // The refusal is awaited through Time_service turning positive.
        waitFor("the refusal", () -> gv.getTime_service() > 0);

        assertNull(gv.getLog_in());
        assertEquals("&log_in=1", gv.getURL_login());
        assertTrue(driver.sent("log_in").isEmpty());
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
        assertNull(ShadowToast.getLatestToast());
        // Nothing of a login is kept: no auth, no log_in command recorded, no notification, no
        // toast and no login_setup file.
        assertFalse(new File(gv.getFilesDir(), "login_setup").exists());
    }

    @Test
    public void logsInWithTheShorterRowOfAnOlderServer() {
        // The login row is cut to 80 columns instead of the stub's full row.
        dispatch.columns.put("login", 80);
        goOnline();
        assertEquals(driver.authKey, gv.getAuthKey());
    }

    private String file(String name) throws Exception {
        // Decoded with the platform default charset.
        return new String(Files.readAllBytes(new File(gv.getFilesDir(), name).toPath()));
    }

    /** The rows as the service writes them: the first n fields each followed by |, CRLF between rows. */
    private static String lines(List<String[]> rows, int n) {
        List<String> out = new ArrayList<>();
        for (String[] r : rows) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n; i++) sb.append(r[i]).append('|');
            out.add(sb.toString());
        }
        // Rows are joined, so the last row has no trailing CRLF.
        return String.join("\r\n", out);
    }
}
