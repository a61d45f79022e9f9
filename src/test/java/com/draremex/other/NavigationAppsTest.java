package com.draremex.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NavigationAppsTest {

    @Test
    public void theOrdersRouteGoesToTheNavigator() {
        Application app = RuntimeEnvironment.getApplication();
        // Order field 28: pickup, a stop, destination
        NavigationApps.LatLng[] route = NavigationApps.getJSONCoordinates("[[50.44,30.51],[50.42,30.55],[50.40,30.60]]");

        new NavigationApps(app).setDestination(NavigationApps.Apps.GOOGLE, route).guideMe(true);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", intent.getPackage());
        Uri uri = intent.getData();
        assertEquals("50.400000,30.600000", uri.getQueryParameter("destination"));
        assertEquals("50.440000,30.510000|50.420000,30.550000", uri.getQueryParameter("waypoints"));
    }

    @Test
    public void anOrderWithoutRouteKeepsItsStartSlot() {
        // OrderActivity puts the order's start into slot 0 of whatever comes back
        assertEquals(1, NavigationApps.getJSONCoordinates("").length);
    }
}
