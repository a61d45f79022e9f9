/*
 * Builds an explicit intent for the vendor's protected apps activity; screenOrDozeMode returns it
 * only if the device resolves it, else the battery optimisation request, which may be null.
 */
package com.draremex.other.battery.devices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the vendor's protected apps screen when the device has it.
 */
public class Huawei extends DeviceAbstract {

    private static final String PACKAGE_NAME = "com.huawei.systemmanager";
    private static final String POWER_SAVING = "com.huawei.systemmanager.optimize.process.ProtectActivity";

    @Override
    public Intent getActionPowerSaving(Context context) {
        return screenOrDozeMode(context, createIntent().setComponent(new ComponentName(PACKAGE_NAME, POWER_SAVING)));
    }

    @Override
    public String getDeviceManufacturer() {
        // Kept lowercase so the fingerprint substring match can succeed.
        return "huawei";
    }
}
