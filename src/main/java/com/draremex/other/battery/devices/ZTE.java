/*
 * Supplies the power-saving settings screen for this manufacturer. It targets one fixed activity
 * in the vendor package and falls back to the base class's doze-mode intent when that activity
 * cannot be resolved.
 */
package com.draremex.other.battery.devices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ZTE extends DeviceAbstract {

    private static final String PACKAGE_NAME = "com.zte.heartyservice";
    private static final String POWER_SAVING = "com.zte.heartyservice.setting.ClearAppSettingsActivity";

    @Override
    public boolean isActionPowerSavingAvailable(Context context) {
        return true;
    }

    @Override
    public Intent getActionPowerSaving(Context context) {

        // If no installed activity matches this component, the fallback below is used, so callers
        // still get an intent.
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
        return "zte";
    }
}
