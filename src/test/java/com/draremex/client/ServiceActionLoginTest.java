package com.draremex.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.draremex.data.Global_vars;
import com.draremex.stub.Dispatch;
import com.draremex.stub.DispatchServer;
import com.draremex.stub.Driver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The running service logs in to the dispatch stand-in and takes over what it computed. */
@RunWith(RobolectricTestRunner.class)
public class ServiceActionLoginTest {

    private final Dispatch dispatch = new Dispatch();
    private final DispatchServer server = new DispatchServer(dispatch);
    private ServiceController<ServiceAction> service;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        server.close();
    }

    @Test
    public void logsInAndGetsTariffsAndOrders() throws Exception {
        String host = server.start();
        Driver driver = dispatch.addDriver("17", "secret", "A17");
        driver.settings[39] = "1"; // poll every second
        dispatch.addTariff("Standard", 50, 10);
        dispatch.addTariff("Comfort", 80, 14);
        dispatch.addOrder("Main st 1", 50.45, 30.52, 2);

        Global_vars gv = (Global_vars) RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(ServiceAction.class).create().startCommand(0, 1);
        // behind the activation check: the address, login and password given directly
        gv.setS_ip_address(host);
        gv.setS_ip_address_active(host);
        gv.setS_login("17");
        gv.setS_pass("secret");

        // replies reach ServiceAction through the main looper; <login> is held until the next reply
        String[] loginRow = null;
        long end = System.currentTimeMillis() + 30000;
        while (gv.getOrder_list() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (gv.getLog_in() != null) loginRow = gv.getLog_in()[0];
        }

        assertNotNull("no login reply", loginRow);
        assertArrayEquals(dispatch.loginRow(driver), loginRow);
        assertEquals(driver.authKey, gv.getAuthKey());
        assertEquals("", gv.getURL_login());
        assertArrayEquals(dispatch.tariffRows().toArray(new String[0][]), gv.getTarif_list());
        assertArrayEquals(dispatch.freeOrderRows(driver, false).toArray(new String[0][]), gv.getOrder_list());
    }
}
