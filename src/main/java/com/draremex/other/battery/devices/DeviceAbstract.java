package com.draremex.other.battery.devices;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Recognises the firmware by brand, manufacturer or build fingerprint and offers Android's own
 * battery optimisation request as the fallback screen.
 */
public abstract class DeviceAbstract implements DeviceBase {

    @Override
    public boolean isThatRom() {
        String manufacturer = getDeviceManufacturer();
        // Brand and manufacturer compare ignoring case, but the fingerprint is lower-cased first,
        // so the name must be lower case to match there.
        return Build.BRAND.equalsIgnoreCase(manufacturer)
                || Build.MANUFACTURER.equalsIgnoreCase(manufacturer)
                || Build.FINGERPRINT.toLowerCase().contains(manufacturer);
    }

    /**
     * Asks to leave battery optimisation (Android 6+); null below Android 6 or when the app is
     * already left out.
     */
    @Override
    public Intent getActionDozeMode(Context context) {
        // The request action and isIgnoringBatteryOptimizations exist only from Android 6 (API
        // 23).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without the power service the request is still offered.
        if (pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName())) {
            return null;
        }
        return createIntent()
                .setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                .setData(Uri.parse("package:" + context.getPackageName()));
    }

    /** A vendor without a screen of its own gets Android's battery optimisation request. */
    @Override
    public boolean isActionPowerSavingAvailable(Context context) {
        return true;
    }

    @Override
    public Intent getActionPowerSaving(Context context) {
        return getActionDozeMode(context);
    }

    @Override
    public String getExtraDebugInformations(Context context) {
        return null;
    }

    /** The vendor's screen when the device has it, else the doze-mode screen. */
    protected Intent screenOrDozeMode(Context context, Intent screen) {
        // A device without the vendor screen gets the doze-mode request instead, which may itself
        // be null.
        return isIntentAvailable(context, screen) ? screen : getActionDozeMode(context);
    }

    /**
     * New task, since it is started from the application context.
     */
    protected static Intent createIntent() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    protected static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the category
        // createIntent adds.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
