package com.draremex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.draremex.client.ServiceAction;
import com.draremex.data.Global_vars;
import com.draremex.stub.Dispatch;
import com.draremex.stub.DispatchServer;
import com.draremex.stub.Driver;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

/**
 * The running app against the dispatch stand-in: Global_vars from the manifest, ServiceAction with
 * its poller, and driver "17" (polling every second) whose row a test may change before goOnline().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DriverAppTest {

    protected final Dispatch dispatch = new Dispatch();
    protected final DispatchServer server = new DispatchServer(dispatch);
    protected Global_vars gv;
    protected Driver driver;
    protected String host;
    protected ServiceController<ServiceAction> service;

    @Before
    public void startDispatch() throws Exception {
        host = server.start();
        driver = dispatch.addDriver("17", "secret", "A17");
        driver.settings[39] = "1";
        gv = (Global_vars) RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopDispatch() throws Exception {
        if (service != null) service.destroy();
        server.close();
    }

    /** Starts the service behind the activation check and waits until the login reply is taken in. */
    protected void goOnline() {
        service = Robolectric.buildService(ServiceAction.class).create().startCommand(0, 1);
        gv.setS_ip_address(host);
        gv.setS_ip_address_active(host);
        gv.setS_login(driver.login);
        gv.setS_pass(driver.pass);
        waitFor("login", () -> gv.getURL_login().isEmpty());
    }

    /** Runs the main looper (where replies and screens work) until the condition holds, at most 20 s. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
