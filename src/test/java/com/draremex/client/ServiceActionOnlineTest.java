/*
 * Checks the service while it is online. Each GPS fix reaches the stub in a poll. When the first
 * server dies, the service switches to a second stub server after about 30 s and plays the offline
 * sound. When the server clock is out of step, the service stops and starts SyncWarning. fix feeds
 * a location through the shadow LocationManager, and latitude reads the position the stub last
 * stored.
 */
package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.draremex.DriverAppTest;
import com.draremex.stub.DispatchServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Staying on line: the position in every poll, the switch to the second server, the clock check. */
public class ServiceActionOnlineTest extends DriverAppTest {

    @Test
    public void sendsThePositionAndTurnsToTheSecondServerAfter30sOffline() throws Exception {
        List<ShadowMediaPlayer> sounds = new CopyOnWriteArrayList<>();
        // Every source reports a 500 ms length so the shadow players can prepare and start; each
        // player created is recorded.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        // try-with-resources closes the second server when the test ends.
        try (DispatchServer second = new DispatchServer(dispatch)) {
            String host2 = second.start();
            goOnline();
            gv.setS_ip_address2(host2);
            fix(50.45, 30.52);
            waitFor("the first position", () -> latitude() == 50.45);

            server.close();
            // At 15 s after the close, the app must still use the first host and not have played
            // any sound.
            long down = System.currentTimeMillis();
            fix(50.46, 30.53);
            waitFor("15 s off line", () -> System.currentTimeMillis() - down > 15000);
            assertEquals(host, gv.getS_ip_address_active());
            assertTrue(sounds.isEmpty());

            waitFor("the second server", () -> host2.equals(gv.getS_ip_address_active()));
            // The first player created after the close is the offline sound, and it has been
            // started.
            assertEquals(R.raw.offline, sounds.get(0).getSourceResId());
            assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
            waitFor("the second position, at the second server", () -> latitude() == 50.46);
        }
    }

    @Test
    public void aServerClockOutOfStepStopsTheServiceAndOpensSyncWarning() {
        driver.settings[62] = "t";
        driver.settings[63] = "120";
        goOnline();
        long login = gv.getTime_service();
        // One poll after login must pass with the clocks in step and start no screen.
        waitFor("a poll in step", () -> gv.getTime_service() > login);
        assertNull(shadowOf(gv).getNextStartedActivity());

        synchronized (dispatch) {
            // A five-minute offset, in milliseconds, on the stub's clock.
            dispatch.clockOffset = 5 * 60000;
        }
        waitFor("SyncWarning", () -> shadowOf(gv).peekNextStartedActivity() != null);
        Intent warning = shadowOf(gv).getNextStartedActivity();
        assertEquals(SyncWarning.class.getName(), warning.getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(new File(gv.getFilesDir(), "take_order").exists());
        SyncWarning screen = open(SyncWarning.class, warning).get();
        assertEquals(gv.getString(R.string.warning_time_sync, "2"),
                ((TextView) screen.findViewById(R.id.warning)).getText().toString());
    }

    /** A GPS fix as the device gives it to the service's location listener, a second after the last one. */
    private void fix(double lat, double lon) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gv.getSystemService(LocationManager.class)).simulateLocation(l);
    }

    private double latitude() {
        // Read under the dispatch lock, the same lock the tests hold when changing stub state.
        synchronized (dispatch) {
            return driver.lat;
        }
    }
}
