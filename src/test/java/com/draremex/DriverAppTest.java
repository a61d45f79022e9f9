package com.draremex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.draremex.client.NewAuctionActivity;
import com.draremex.client.OrderActivity;
import com.draremex.client.ServiceAction;
import com.draremex.client.SetupActivity;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import driver.grand.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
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

    /** Each test is a new start of the app: screens' static state left by an earlier test is dropped. */
    @Before
    public void freshScreens() {
        OrderActivity.activity_is_active = false;
        OrderActivity.mTabHost = null;
        NewAuctionActivity.activity = null;
        NewAuctionActivity.active = true;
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

    /** The device's GPS fix, given to the running service as the location provider would. */
    protected void locateAt(double lat, double lon) {
        LocationManager lm = (LocationManager) gv.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final List<DataSource> sounds = new CopyOnWriteArrayList<>();

    /** Lets every sound play (the device's media info) and records which ones the app played. */
    protected void hearSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
    }

    /** How many times the app played the raw sound resource. */
    protected long played(int rawId) {
        DataSource sound = DataSource.toDataSource("android.resource://" + gv.getPackageName() + "/" + rawId);
        return sounds.stream().filter(sound::equals).count();
    }

    /** The driver fills the settings screen with this run's server and login, then what fill sets, and saves it. */
    protected void saveSettings(Consumer<Activity> fill) {
        Activity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.setup_server)).setText(host);
        ((EditText) setup.findViewById(R.id.setup_key)).setText("0");
        ((EditText) setup.findViewById(R.id.setup_login)).setText(driver.login);
        ((EditText) setup.findViewById(R.id.setup_pass)).setText(driver.pass);
        fill.accept(setup);
        setup.findViewById(R.id.setup_btn_save).performClick();
    }

    /** The latest screen the app started for that class and no test took yet (later ones are passed over), or null. */
    protected Intent started(Class<?> screen) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return next;
        }
        return null;
    }
}
