package com.draremex.other;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MockLocationUtilsTest {

    @Test
    public void onlyAFakedFixStopsTheDriver() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.44);
        fix.setLongitude(30.51);

        assertFalse(MockLocationUtils.isMockLocationEnabled(RuntimeEnvironment.getApplication()));
        assertFalse(MockLocationUtils.isMockLocation(fix));
        fix.setMock(true);
        assertTrue(MockLocationUtils.isMockLocation(fix));
    }
}
