/*
 * Builds an explicit intent for the vendor's landing page activity; screenOrDozeMode returns it
 * only if an activity resolves it, else the battery optimisation request.
 */
package com.draremex.other.battery.devices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the vendor's power saving screen when the device has it.
 */
public class HTC extends DeviceAbstract {

    private static final String PACKAGE_NAME = "com.htc.pitroad";
    private static final String POWER_SAVING = "com.htc.pitroad.landingpage.activity.LandingPageActivity";

    @Override
    public Intent getActionPowerSaving(Context context) {
        return screenOrDozeMode(context, createIntent().setComponent(new ComponentName(PACKAGE_NAME, POWER_SAVING)));
    }

    @Override
    public String getDeviceManufacturer() {
        // Lowercase, since isThatRom searches the lowercased fingerprint for it.
        return "htc";
    }
}
