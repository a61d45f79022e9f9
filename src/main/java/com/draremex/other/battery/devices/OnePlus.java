package com.draremex.other.battery.devices;

/**
 * OnePlus: Android's battery optimisation screen.
 */
public class OnePlus extends DeviceAbstract {
    @Override
    public String getDeviceManufacturer() {
        // Lower case, since isThatRom also looks for it in the lower-cased fingerprint.
        return "oneplus";
    }
}
