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
    public boolean isActionPowerSavingAvailable(Context context) {
        return true;
    }

    @Override
    public Intent getActionPowerSaving(Context context) {

        Intent intent = createIntent().setComponent(new ComponentName(PACKAGE_NAME, POWER_SAVING))
                .putExtra("package_name", context.getPackageName())
                .putExtra("package_label", context.getApplicationInfo().loadLabel(context.getPackageManager()));
        if (isIntentAvailable(context, intent)) {
            return intent;
        }
        return super.getActionDozeMode(context);
    }

    @Override
    public String getExtraDebugInformations(Context context) {
        return null;
    }

    @Override
    public String getDeviceManufacturer() {
        return "xiaomi";
    }
}
