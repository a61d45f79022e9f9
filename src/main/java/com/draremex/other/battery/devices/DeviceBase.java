package com.draremex.other.battery.devices;

import android.content.Context;
import android.content.Intent;

/**
 * A phone maker's firmware and its settings screen that keeps the app out of power saving.
 */
public interface DeviceBase {

    /**
     * True when this class matches the running device's firmware.
     */
    boolean isThatRom();

    String getDeviceManufacturer();

    boolean isActionPowerSavingAvailable(Context context);

    /**
     * May be null, as getActionDozeMode can be.
     */
    Intent getActionPowerSaving(Context context);

    String getExtraDebugInformations(Context context);

    Intent getActionDozeMode(Context context);
}
