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
    public boolean isActionPowerSavingAvailable(Context context) {
        return true;
    }

    @Override
    public Intent getActionPowerSaving(Context context) {

        Intent intent = createIntent().setComponent(new ComponentName(PACKAGE_NAME, POWER_SAVING));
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
        return "huawei";
    }
}
