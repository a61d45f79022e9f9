/*
 * Opens the power-saving screen that the matched device handler provides, if a handler matches and
 * offers one.
 */
package com.draremex.other.battery;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.draremex.other.battery.devices.DeviceBase;

public class PowerOpt extends DevicesManager {
    private DeviceBase mDeviceBase;

    public PowerOpt(Context base) {
        super(base);
        // The handler is chosen once here and kept for the life of the object.
        mDeviceBase = getDevice();
    }
    public boolean isActionAvailable(){
        return mDeviceBase!=null ? mDeviceBase.isActionPowerSavingAvailable(getApplicationContext()):false;
    }
    private Intent getIntentFromAction(){
        return  mDeviceBase!=null ? mDeviceBase.getActionPowerSaving(getApplicationContext()) : null;
    }

    /**
     * Returns true only when an intent was found and started. No handler, no intent, or any
     * exception gives false, and an exception is also logged.
     */
    public boolean doPowerSaving(){
        try {
            Intent i = getIntentFromAction();
            if(i!=null) {
                startActivity(i);
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e(PowerOpt.class.getName(),e.getMessage());
            return false;
        }
    }
}
