/*
 * Opens the vendor's hidden apps configuration activity, passing this app's package name and
 * display label as extras; screenOrDozeMode falls back to the battery optimisation request when no
 * activity resolves the component.
 */
package com.draremex.other.battery.devices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the vendor's battery saver screen for this app when the device has it.
 */
public class Xiaomi extends DeviceAbstract {

    private static final String PACKAGE_NAME = "com.miui.powerkeeper";
    private static final String POWER_SAVING = "com.miui.powerkeeper.ui.HiddenAppsConfigActivity";

    @Override
    public Intent getActionPowerSaving(Context context) {
        return screenOrDozeMode(context, createIntent().setComponent(new ComponentName(PACKAGE_NAME, POWER_SAVING))
                .putExtra("package_name", context.getPackageName())
                .putExtra("package_label", context.getApplicationInfo().loadLabel(context.getPackageManager())));
    }

    @Override
    public String getDeviceManufacturer() {
        // Lowercase for the fingerprint match in isThatRom.
        return "xiaomi";
    }
}
