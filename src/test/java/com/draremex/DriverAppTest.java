package com.draremex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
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
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * These are the states a player can be in once started: still playing, played through, or
     * stopped later.
     */
    private static final EnumSet<ShadowMediaPlayer.State> STARTED = EnumSet.of(ShadowMediaPlayer.State.STARTED,
            ShadowMediaPlayer.State.PLAYBACK_COMPLETED, ShadowMediaPlayer.State.STOPPED);
    /** The players the app made since recordSounds(). */
    protected final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

    @Before
    public void startDispatch() throws Exception {
        // This is the address the app is pointed at in goOnline().
        host = server.start();
        driver = dispatch.addDriver("17", "secret", "A17");
        // This is the one-second poll of the class comment; the waits and tick counts in the tests
        // rely on it.
        driver.settings[39] = "1";
        gv = (Global_vars) RuntimeEnvironment.getApplication();
        // Location is granted up front, so the service takes locations without asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopDispatch() throws Exception {
        // The service is destroyed so its poller does not keep calling the closed server during
        // the next test.
        if (service != null) service.destroy();
        server.close();
        TimeZone.setDefault(zone); // a test may set the phone's clock zone
    }

    /** Starts the service behind the activation check and waits until the login reply is taken in. */
    protected void goOnline() {
        gv.setS_ip_address(host);
        gv.setS_ip_address_active(host);
        gv.setS_login(driver.login);
        gv.setS_pass(driver.pass);
        // Start flags 0 and start id 1, as for a first plain startService.
        service = Robolectric.buildService(ServiceAction.class).create().startCommand(0, 1);
        // An empty login URL marks the login reply as taken in; a new login sets it again.
        waitFor("login", () -> gv.getURL_login().isEmpty());
    }

    /** Runs the main looper (where replies and screens work) until the condition holds, at most 20 s. */
    protected void waitFor(String what, BooleanSupplier condition) {
        // The deadline uses wall-clock time, because the replies come from real server threads,
        // not from the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // The pause gives the server and the app's background threads time to answer.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every sound can play, as on a device; the players the app makes are kept (see played). */
    protected void recordSounds() {
        // Every source has a 1000 ms length and no prepare delay, so any sound can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** True when the app started the raw sound (a later sound may have stopped it since). */
    protected boolean played(int rawSound) {
        for (MediaPlayer p : players) {
            ShadowMediaPlayer shadow = shadowOf(p);
            if (shadow.getSourceResId() == rawSound && STARTED.contains(shadow.getState())) return true;
        }
        return false;
    }

    /**
     * Waits until the app starts the activity (others started meanwhile are passed over). The main
     * looper runs one task at a time, so the activity can be built before later replies are taken
     * in, as on a device.
     */
    protected Intent waitForStart(Class<?> activity) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Intents for other activities are taken off the queue and dropped.
            for (Intent i; (i = shadowOf(gv).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) return i;
            }
            // Tasks run one at a time, with a check after each, so the start is seen before later
            // tasks change the app's state.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                continue;
            }
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + activity.getSimpleName());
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
        // a second after the last one, else the location manager drops it as too fast
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The elapsed time is taken after the clock has moved on, so this location counts as one
        // second newer than the last.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The provider must be on, or the simulated location reaches no listener.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        // The location is handed to listeners on the main looper, so the service has it by the
        // time this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many threads run code of the class's inner classes now (a screen's timer, say). */
    protected static long threadsIn(Class<?> owner) {
        // This counts a thread whose stack holds any frame of an inner class, for example the
        // Runnable of a timer.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(owner.getName() + "$"))).count();
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Builds and shows a screen (intent may be null). It is closed after the test, so that its
     * once-a-second timers stop before the next test and do not work on in it.
     */
    protected <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // A screen the test already destroyed (finished or recreated) is not taken through the
            // lifecycle again.
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        // This runs what the destroys posted, before the next test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
