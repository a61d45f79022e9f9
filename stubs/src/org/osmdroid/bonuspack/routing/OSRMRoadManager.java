// Stand-in for OSMBonusPack's org.osmdroid.bonuspack.routing.OSRMRoadManager (not served by the
// registries here). An OSRM routing server cannot be had, so the road is made of straight legs
// between the waypoints.
package org.osmdroid.bonuspack.routing;

import android.content.Context;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class OSRMRoadManager extends RoadManager {

    public OSRMRoadManager(Context context) {
    }

    @Override
    public Road getRoad(ArrayList<GeoPoint> waypoints) {
        // No network request, unlike OSMBonusPack.
        return new Road(waypoints);
    }
}
