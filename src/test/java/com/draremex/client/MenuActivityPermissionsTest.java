/*
 * Checks two permission prompts the menu raises at start. The battery test registers a maker's
 * power screen with the package manager, switches the reported manufacturer, and follows the
 * dialog's button to the screen it opens, ending with no dialog once the app is exempt. The
 * overlay test registers a settings screen for the overlay action, finds the request the menu
 * starts, then gets the same request from the setup screen's window checkbox until the permission
 * is granted. Helpers drain started intents between steps, so each assertion sees only what the
 * last action opened.
 */
package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.CheckBox;

import com.draremex.DriverAppTest;
import com.draremex.other.InlinePermissions;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

/** At start: leave from battery optimisation through the phone's own screen; the overlay permission. */
public class MenuActivityPermissionsTest extends DriverAppTest {

    /** Starts the menu and returns the battery dialog it shows, with what the start opened passed over. */
    private AlertDialog startMenu() {
        // Remembered so that a dialog left from an earlier start in the same test is not taken for
        // a new one; the method returns null when the latest dialog is still this one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        MenuActivity menu = open(MenuActivity.class, null).get();
        // Clears what the menu's own start queued, so later reads see only what the dialog's
        // button opens.
        drain(menu);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == before ? null : dialog;
    }

    /**
     * Pops both queues until each is empty; the loop bodies are empty because the pop itself does
     * the work.
     */
    private static void drain(android.app.Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) ;
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;
    }

    /** The screen the dialog's button opens, or null. */
    private Intent proceed(AlertDialog dialog) {
        // Guards that this is the battery-optimisation dialog before its button is pressed.
        assertEquals(gv.getString(R.string.power_permission_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Read from the application; null when the button started nothing.
        return shadowOf(gv).getNextStartedActivity();
    }

    @Test
    public void theDialogOpensTheMakersPowerScreenOrAndroidsOwn() {
        // a ZTE phone with its maker's screen
        ComponentName zte = new ComponentName("com.zte.heartyservice", "com.zte.heartyservice.setting.ClearAppSettingsActivity");
        // Without both the activity and a MAIN/DEFAULT filter, an intent for that component would
        // not resolve in the package manager and the maker's screen could not be chosen.
        shadowOf(gv.getPackageManager()).addActivityIfNotPresent(zte);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(gv.getPackageManager()).addIntentFilterForActivity(zte, filter);
        ShadowBuild.setManufacturer("ZTE");
        assertEquals(zte, proceed(startMenu()).getComponent());

        // a Samsung phone without its maker's screen: Android's request to leave battery optimisation
        ShadowBuild.setManufacturer("samsung");
        Intent android = proceed(startMenu());
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, android.getAction());
        assertEquals("package:" + gv.getPackageName(), android.getDataString());

        // a maker without a known screen: the button opens nothing
        ShadowBuild.setManufacturer("unknown");
        assertNull(proceed(startMenu()));

        // once the app is left out of battery optimisation, nothing is asked
        shadowOf((PowerManager) gv.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(gv.getPackageName(), true);
        // Null here means startMenu saw no new dialog at all.
        assertNull(startMenu());
    }

    @Test
    public void theOverlayPermissionIsAskedForTheAssignedOrderWindow() {
        Intent overlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + gv.getPackageName()));
        // Registers a settings activity answering the overlay action with a package data scheme,
        // so the request intent resolves.
        shadowOf(gv.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.settings", "Overlay"));
        IntentFilter filter = new IntentFilter(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(gv.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.settings", "Overlay"), filter);

        // the menu asks at start
        MenuActivity menu = open(MenuActivity.class, null).get();
        ShadowActivity.IntentForResult asked = shadowOf(menu).getNextStartedActivityForResult();
        while (asked.requestCode != 10102) asked = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(overlay.getAction(), asked.intent.getAction());
        assertEquals(overlay.getData(), asked.intent.getData());

        // the settings: the assigned-order window over other apps needs it
        drain(menu);
        // The setup screen is reached through the menu's button and then built from the intent the
        // menu started.
        menu.findViewById(R.id.btn_setup).performClick();
        SetupActivity setup = open(SetupActivity.class,
                shadowOf(menu).getNextStartedActivity()).get();
        drain(setup);
        CheckBox windowUp = setup.findViewById(R.id.setup_window_up);
        windowUp.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gv.getString(R.string.permission_draw_above_other_apps), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        asked = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(InlinePermissions.REQUEST_CODE_OK, asked.requestCode);
        assertEquals(overlay.getAction(), asked.intent.getAction());
        assertEquals(overlay.getData(), asked.intent.getData());

        // granted: ticking again asks nothing
        ShadowSettings.setCanDrawOverlays(true);
        drain(setup);
        windowUp.performClick();
        // Clicked twice so that one of the two clicks ticks the box whatever state it was left in;
        // neither click may ask again.
        windowUp.performClick();
        // assertSame proves that no new dialog was created; the next assertion proves that nothing
        // was started.
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(setup).getNextStartedActivity());
    }
}
