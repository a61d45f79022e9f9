// Stand-in for OSMBonusPack's org.osmdroid.bonuspack.routing.RoadManager (not served by the
// registries here), with what OrderActivity and TrackerPageFragment call.
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;

import java.util.ArrayList;

public abstract class RoadManager {

    public abstract Road getRoad(ArrayList<GeoPoint> waypoints);

    /** The line of the road, for the map's overlays. */
    public static Polyline buildRoadOverlay(Road road) {
        Polyline line = new Polyline();
        line.setPoints(road.mPoints);
        return line;
    }
}
