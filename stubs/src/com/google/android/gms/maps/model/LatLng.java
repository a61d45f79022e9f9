// Stand-in for Google Play services' com.google.android.gms.maps.model.LatLng (not served by the
// registries here): the value class that ServiceAction and android-maps-utils' PolyUtil use.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored unclamped; Play services clamps latitude, wraps longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    // PolyUtil compares points with equals
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLng)) return false;
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    // ServiceAction logs the decoded route
    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
