/*
 * Points at the vendor's battery activity by explicit component; if the package manager finds no
 * match, screenOrDozeMode returns Android's battery optimisation request for this package instead.
 */
package com.draremex.other.battery.devices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the vendor's battery screen when the device has it.
 */
public class Samsung extends DeviceAbstract {

    private static final String PACKAGE_NAME = "com.samsung.android.lool";
    private static final String POWER_SAVING = "com.samsung.android.sm.ui.battery.BatteryActivity";

    @Override
    public Intent getActionPowerSaving(Context context) {
        return screenOrDozeMode(context, createIntent().setComponent(new ComponentName(PACKAGE_NAME, POWER_SAVING)));
    }

    @Override
    public String getDeviceManufacturer() {
        // Must stay lowercase: isThatRom lowercases the fingerprint before searching it.
        return "samsung";
    }
}
