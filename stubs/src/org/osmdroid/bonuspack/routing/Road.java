// Stand-in for OSMBonusPack's org.osmdroid.bonuspack.routing.Road (not served by the registries
// here): the road between the waypoints, drawn by RoadManager.buildRoadOverlay. The app reads
// none of its fields.
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class Road {
    /** The road's shape: straight legs between the waypoints, in their order. */
    final ArrayList<GeoPoint> mPoints;

    Road(ArrayList<GeoPoint> waypoints) {
        mPoints = new ArrayList<>(waypoints);
    }
}
