package com.draremex.other;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;

/**
 * Tells whether the device's positions may be faked.
 */
public final class MockLocationUtils {

    private MockLocationUtils() {
    }

    /**
     * True when the "allow mock locations" setting is on. Android 6 and later have no such
     * setting (it reads "0"); there only isMockLocation can tell.
     */
    @SuppressWarnings("deprecation")
    public static boolean isMockLocationEnabled(Context context) {
        try {
            // A missing or unreadable setting counts as off.
            String value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            return value != null && !value.equals("0");
        } catch (Exception e) {
            return false;
        }
    }

    /** True when the position came from a mock provider; false for no position. */
    @SuppressWarnings("deprecation")
    public static boolean isMockLocation(Location location) {
        if (location == null) return false;
        // isMock replaces isFromMockProvider from Android 12.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? location.isMock() : location.isFromMockProvider();
    }
}
