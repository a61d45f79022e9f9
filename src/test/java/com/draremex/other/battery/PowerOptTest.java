package com.draremex.other.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PowerOptTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensTheManufacturersPowerScreenOrAndroidsOwn() throws Exception {
        ComponentName miui = new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(miui);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(miui, filter);
        ShadowBuild.setManufacturer("Xiaomi");

        assertTrue(new PowerOpt(app).doPowerSaving());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(miui, started.getComponent());
        assertEquals(app.getPackageName(), started.getStringExtra("package_name"));

        // no vendor screen installed: Android's request to leave battery optimisation
        ShadowBuild.setManufacturer("samsung");
        assertTrue(new PowerOpt(app).doPowerSaving());
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.getAction());
        assertEquals("package:" + app.getPackageName(), started.getDataString());

        ShadowBuild.setManufacturer("unknown");
        assertFalse(new PowerOpt(app).doPowerSaving());
    }
}
