package com.draremex.other;

import java.util.Arrays;

public final class Utilities {

    private Utilities() {
    }

    /** The points of a followed by those of b; empty slots stay as they are. */
    public static NavigationApps.LatLng[] concat(NavigationApps.LatLng[] a, NavigationApps.LatLng[] b) {
        // Copying a first gives the result a's array type and room for both, a.length + b.length;
        // b then fills the tail.
        NavigationApps.LatLng[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
