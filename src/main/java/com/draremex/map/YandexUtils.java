package com.draremex.map;

/**
 * Yandex tiles use the Mercator projection on the WGS 84 ellipsoid (EPSG:3395), not the
 * spherical one of the usual tile servers, so their rows are shifted in latitude. Pairs are
 * {longitude, latitude} or {x, y}. Tile pixels are counted at zoom 23, where the world is 2^31
 * pixels wide.
 */
public class YandexUtils {

    private static final double RADIUS = 6378137;
    /**
     * First eccentricity of the WGS 84 ellipsoid.
     */
    private static final double ECCENTRICITY = 0.0818191908426;
    // half the world's width in metres
    private static final double EQUATOR_HALF = Math.PI * RADIUS;
    // pixels at zoom 23 per metre
    private static final double PIXELS_PER_METRE = Math.pow(2, 31) / (2 * EQUATOR_HALF);
    private static final int MAX_ZOOM = 23;

    /**
     * Degrees to metres.
     */
    public static double[] geoToMercator(double[] g) {
        double lon = Math.toRadians(g[0]);
        double lat = Math.toRadians(g[1]);
        double esin = ECCENTRICITY * Math.sin(lat);
        // The power term is the ellipsoid's correction; at latitude 0 both factors give y = 0.
        double y = RADIUS * Math.log(Math.tan(Math.PI / 4 + lat / 2) * Math.pow((1 - esin) / (1 + esin), ECCENTRICITY / 2));
        return new double[]{RADIUS * lon, y};
    }

    /**
     * Metres to degrees, with the series for the latitude on the ellipsoid.
     */
    public static double[] mercatorToGeo(double[] m) {
        // g is the latitude on the sphere for y; the series turns it into the ellipsoid's
        // latitude.
        double g = Math.PI / 2 - 2 * Math.atan(1 / Math.exp(m[1] / RADIUS));
        double lat = g
                + 0.00335655146887969 * Math.sin(2 * g)
                + 0.00000657187271079536 * Math.sin(4 * g)
                + 0.00000001764564338702 * Math.sin(6 * g)
                + 0.00000000005328478445 * Math.sin(8 * g);
        return new double[]{Math.toDegrees(m[0] / RADIUS), Math.toDegrees(lat)};
    }

    /**
     * Metres to pixels at zoom 23, counted from the top-left corner of the world.
     */
    public static double[] mercatorToTiles(double[] m) {
        // 180° W gives 0. 180° E gives 2^31, which is clamped to 2^31 - 1; the y axis grows
        // southward.
        return new double[]{
                clamp(Math.round((EQUATOR_HALF + m[0]) * PIXELS_PER_METRE)),
                clamp(Math.round((EQUATOR_HALF - m[1]) * PIXELS_PER_METRE))};
    }

    /**
     * Pixels at zoom 23 to metres.
     */
    public static double[] tileToMercator(long[] t) {
        return new double[]{t[0] / PIXELS_PER_METRE - EQUATOR_HALF, EQUATOR_HALF - t[1] / PIXELS_PER_METRE};
    }

    /**
     * Pixels at zoom 23 to the number of the 256-pixel tile holding them at zoom z.
     */
    public static long[] getTile(double[] t, int z) {
        // z runs from 0 to 23. Example: pixel 1000000 at zoom 15 is shifted by 16 to tile 15. At
        // zoom 0 the whole world is tile 0.
        return new long[]{(long) t[0] >> (MAX_ZOOM - z + 8), (long) t[1] >> (MAX_ZOOM - z + 8)};
    }

    /**
     * Tile number at zoom z to the pixels at zoom 23 of its top-left corner.
     */
    public static double[] getTileCorner(long[] t, int z) {
        return new double[]{t[0] << (MAX_ZOOM - z + 8), t[1] << (MAX_ZOOM - z + 8)};
    }

    private static double clamp(long v) {
        return Math.max(0, Math.min(Integer.MAX_VALUE, v));
    }
}
