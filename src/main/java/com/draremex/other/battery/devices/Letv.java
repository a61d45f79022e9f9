/*
 * Explicit intent for the vendor's background app manager; when no activity resolves it,
 * screenOrDozeMode hands back the doze-mode request instead, null below Android 6 or if already
 * exempt.
 */
package com.draremex.other.battery.devices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the vendor's background apps screen when the device has it.
 */
public class Letv extends DeviceAbstract {

    private static final String PACKAGE_NAME = "com.letv.android.letvsafe";
    private static final String POWER_SAVING = "com.letv.android.letvsafe.BackgroundAppManageActivity";

    @Override
    public Intent getActionPowerSaving(Context context) {
        return screenOrDozeMode(context, createIntent().setComponent(new ComponentName(PACKAGE_NAME, POWER_SAVING)));
    }

    @Override
    public String getDeviceManufacturer() {
        // Lowercase for isThatRom's fingerprint check.
        return "letv";
    }
}
