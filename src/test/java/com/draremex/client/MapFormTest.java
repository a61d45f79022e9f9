/*
 * Checks that the map screen follows the server's car list. Two cars are set, the driver goes
 * online, and the menu is opened. A GPS fix is given before the map may open. The MapForm start
 * the menu makes is then built. cars() reads the map's Marker overlays, so each check compares
 * marker ids and positions with what the server was last told. The last step checks that pausing
 * and resuming leaves a single timer thread.
 */
package com.draremex.client;

import static org.junit.Assert.assertEquals;

import com.draremex.DriverAppTest;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;

/** The map of the other cars: markers added, moved and removed as the poll changes them. */
public class MapFormTest extends DriverAppTest {

    @Test
    public void showsTheOtherCarsAsThePollChangesThem() {
        driver.settings[35] = "3";
        // The last argument is the car's icon number. The -1 used below sends a car without one.
        dispatch.setCar("C1", 50.45, 30.52, 0);
        dispatch.setCar("C2", 50.46, 30.53, 1);
        goOnline();
        MenuActivity menu = open(MenuActivity.class, null).get();

        // with no GPS fix yet the map is not opened
        menu.findViewById(R.id.btn_map).performClick();
        assertEquals(menu.getString(R.string.t_wait_gps), ShadowToast.getTextOfLatestToast());
        locateAt(50.44, 30.51);
        menu.findViewById(R.id.btn_map).performClick();
        // waitForStart passes over other started screens and returns the MapForm intent. Building
        // from it keeps whatever extras the menu put in.
        ActivityController<MapForm> screen = open(MapForm.class, waitForStart(MapForm.class));
        MapView view = screen.get().findViewById(R.id.map);
        assertEquals("Visicom", view.getTileProvider().getTileSource().name());
        // cars() sorts by marker id, so "[C1, C2]" holds whatever order the overlays were added
        // in.
        waitFor("both cars", () -> cars(view).keySet().toString().equals("[C1, C2]"));
        assertEquals(50.46, cars(view).get("C2").getLatitude(), 1e-4);

        dispatch.setCar("C1", 50.47, 30.55, 0);
        dispatch.removeCar("C2");
        waitFor("C1 moved, C2 gone", () -> cars(view).keySet().toString().equals("[C1]")
                && Math.abs(cars(view).get("C1").getLatitude() - 50.47) < 1e-4);
        assertEquals(30.55, cars(view).get("C1").getLongitude(), 1e-4);

        // a car sent without its icon number does not stop the map
        dispatch.setCar("C3", 50.48, 30.56, -1);
        // A length of 2 (C1 and C3) shows the poll carrying C3 has reached the app. The next 1.5 s
        // wait lets the screen's timer work with it at least once.
        waitFor("C3 in the poll", () -> gv.getCars_position() != null && gv.getCars_position().length == 2);
        long sent = System.currentTimeMillis();
        waitFor("a tick", () -> System.currentTimeMillis() > sent + 1500);
        assertEquals("[C1]", cars(view).keySet().toString());

        // switched away and back within a second: one timer ticks on
        screen.pause().stop().start().resume();
        // threadsIn counts threads running MapForm's inner classes. Exactly 1 means the restart
        // did not leave a second timer behind.
        waitFor("one timer", () -> threadsIn(MapForm.class) == 1);
    }

    /**
     * Only Marker overlays count, keyed by getId(). Two markers with the same id would show as one
     * entry.
     */
    private static Map<String, GeoPoint> cars(MapView view) {
        Map<String, GeoPoint> cars = new TreeMap<>();
        for (Overlay o : view.getOverlays()) {
            if (o instanceof Marker) cars.put(((Marker) o).getId(), ((Marker) o).getPosition());
        }
        return cars;
    }
}
