package com.draremex.other.battery.devices;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the vendor's app security screen (with its power settings) for this app when the device has it.
 */
public class Meizu extends DeviceAbstract {

    private static final String POWER_SAVING = "com.meizu.safe.security.SHOW_APPSEC";

    @Override
    public Intent getActionPowerSaving(Context context) {
        // An action rather than a component, with this app's package as an extra. It falls back to
        // the doze-mode request like the others.
        return screenOrDozeMode(context, createIntent().setAction(POWER_SAVING).putExtra("packageName", context.getPackageName()));
    }

    @Override
    public String getDeviceManufacturer() {
        return "meizu";
    }
}
