package com.draremex.other.battery.devices;

import android.content.Context;
import android.content.Intent;

/**
 * Asus: Android's battery optimisation screen.
 */
public class Asus extends DeviceAbstract {

    @Override
    public boolean isActionPowerSavingAvailable(Context context) {
        return true;
    }

    @Override
    public Intent getActionPowerSaving(Context context) {
        // No vendor screen; Android's own battery optimisation request.
        return getActionDozeMode(context);
    }

    @Override
    public String getExtraDebugInformations(Context context) {
        return null;
    }

    @Override
    public String getDeviceManufacturer() {
        return "asus";
    }
}
