package com.draremex.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Opens the navigation app the driver chose with the route of an order.
 */
public class NavigationApps {

    /**
     * The navigation apps. The settings store the chosen one by its ordinal ("NavigationApp" /
     * "navigation_application", 0 by default), so new ones are only appended.
     */
    public enum Apps {GOOGLE, YANDEX_NAVI, CITYGUIDE, WAZE}

    public static class LatLng {
        public double latitude;
        public double longitude;

        public LatLng(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    private final Context mContext;
    /**
     * Google Maps is used until setDestination picks another app.
     */
    private Apps mApp = Apps.GOOGLE;
    private LatLng[] mPoints = new LatLng[0];

    public NavigationApps(Context context) {
        mContext = context;
    }

    /** The route: the points in their order, the last one is the destination. */
    public NavigationApps setDestination(Apps app, LatLng... points) {
        mApp = app;
        // The array is kept as passed, and empty slots are allowed.
        mPoints = points;
        return this;
    }

    /**
     * Starts the app with the route; navigate asks the apps that can to start guiding at once.
     * Empty slots and 0,0 points are left out. Throws ActivityNotFoundException when the app is
     * not installed.
     */
    public void guideMe(boolean navigate) {
        List<LatLng> route = new ArrayList<>();
        for (LatLng point : mPoints) {
            // Exactly 0,0 is dropped, so the unfilled slot from getJSONCoordinates never reaches
            // an app.
            if (point != null && (point.latitude != 0 || point.longitude != 0)) {
                route.add(point);
            }
        }
        if (route.isEmpty()) return;
        // With a single point there are no via points.
        LatLng to = route.get(route.size() - 1);

        Intent intent;
        switch (mApp) {
            case YANDEX_NAVI: {
                // Via points are numbered from 0 in route order: three points give via_0, via_1
                // and the lat_to/lon_to pair. navigate has no effect here.
                StringBuilder uri = new StringBuilder("yandexnavi://build_route_on_map?lat_to=" + coordinate(to.latitude)
                        + "&lon_to=" + coordinate(to.longitude));
                for (int i = 0; i < route.size() - 1; i++) {
                    uri.append("&lat_via_").append(i).append('=').append(coordinate(route.get(i).latitude))
                            .append("&lon_via_").append(i).append('=').append(coordinate(route.get(i).longitude));
                }
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())).setPackage("ru.yandex.yandexnavi");
                break;
            }
            case CITYGUIDE: {
                // A route command: the number of points, then each point's latitude and longitude
                StringBuilder command = new StringBuilder("cgcmd delroute setroute " + route.size());
                for (LatLng point : route) {
                    command.append(' ').append(coordinate(point.latitude)).append(' ').append(coordinate(point.longitude));
                }
                intent = new Intent(Intent.ACTION_SEND)
                        .setType("vnd.android.cursor.item/vnd.net.probki.cityguide.cmd")
                        .setPackage("cityguide.probki.net")
                        .putExtra(Intent.EXTRA_TEXT, command.toString());
                break;
            }
            case WAZE: {
                // Waze takes the destination only
                String uri = "https://waze.com/ul?ll=" + coordinate(to.latitude) + "," + coordinate(to.longitude)
                        + (navigate ? "&navigate=yes" : "");
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage("com.waze");
                break;
            }
            default: {
                StringBuilder waypoints = new StringBuilder();
                for (int i = 0; i < route.size() - 1; i++) {
                    // All points but the destination, joined by '|'; appendQueryParameter encodes
                    // them.
                    if (i > 0) waypoints.append('|');
                    waypoints.append(coordinate(route.get(i).latitude)).append(',').append(coordinate(route.get(i).longitude));
                }
                Uri.Builder uri = Uri.parse("https://www.google.com/maps/dir/").buildUpon()
                        .appendQueryParameter("api", "1")
                        .appendQueryParameter("destination", coordinate(to.latitude) + "," + coordinate(to.longitude))
                        .appendQueryParameter("travelmode", "driving");
                if (waypoints.length() > 0) uri.appendQueryParameter("waypoints", waypoints.toString());
                if (navigate) uri.appendQueryParameter("dir_action", "navigate");
                // setPackage limits the intent to this app, so no chooser opens.
                intent = new Intent(Intent.ACTION_VIEW, uri.build()).setPackage("com.google.android.apps.maps");
                break;
            }
        }
        // The callers pass the base context, which is not an activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private static String coordinate(double value) {
        // Locale.US keeps a point as the decimal sign in every locale: 55.7 gives "55.700000".
        return String.format(Locale.US, "%.6f", value);
    }

    /**
     * The points of an order's route, [[lat,lon],[lat,lon],...]: the pickup first, the destination
     * last. Without a route (null, blank or not such JSON) it gives one 0,0 slot for the start
     * point, which the callers fill with the order's start.
     */
    public static LatLng[] getJSONCoordinates(String json) {
        try {
            // A null or bad string, or a point with fewer than two numbers, throws here and drops
            // the whole route. "[]" also ends in the single 0,0 slot.
            JSONArray points = new JSONArray(json);
            LatLng[] result = new LatLng[points.length()];
            for (int i = 0; i < points.length(); i++) {
                JSONArray point = points.getJSONArray(i);
                result[i] = new LatLng(point.getDouble(0), point.getDouble(1));
            }
            if (result.length > 0) return result;
        } catch (Exception ignored) {
        }
        return new LatLng[]{new LatLng(0, 0)};
    }
}
