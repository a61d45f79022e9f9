package com.draremex.other.battery.devices;

/**
 * Asus: Android's battery optimisation screen.
 */
public class Asus extends DeviceAbstract {
    @Override
    public String getDeviceManufacturer() {
        // Lower case, since isThatRom also looks for it in the lower-cased fingerprint.
        return "asus";
    }
}
