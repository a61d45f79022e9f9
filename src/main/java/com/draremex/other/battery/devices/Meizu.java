package com.draremex.other.battery.devices;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the vendor's app security screen (with its power settings) for this app when the device has it.
 */
public class Meizu extends DeviceAbstract {

    private static final String POWER_SAVING = "com.meizu.safe.security.SHOW_APPSEC";

    @Override
    public boolean isActionPowerSavingAvailable(Context context) {
        return true;
    }

    @Override
    public Intent getActionPowerSaving(Context context) {

        Intent intent = createIntent().setAction(POWER_SAVING).putExtra("packageName", context.getPackageName());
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
        return "meizu";
    }
}
