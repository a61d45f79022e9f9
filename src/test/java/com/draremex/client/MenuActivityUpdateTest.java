/*
 * Runs the menu's start-up update check against a list of published versions. With nothing newer
 * than the app no dialog appears; after newer versions are added, the dialog offers the highest
 * one with its release notes, and its positive button downloads the package into the app's
 * Download folder and starts a package-installer view intent through a content URI.
 */
package com.draremex.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;

import com.draremex.DriverAppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** At start the menu asks the update server for the latest version and offers a newer one. */
public class MenuActivityUpdateTest extends DriverAppTest {

    @Test
    public void offersOnlyANewerVersionAndHandsItsFileToTheInstaller() throws Exception {
        server.startUpdates();
        // the check and the download run at once, so that a start with nothing newer can be told apart
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf((PowerManager) gv.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(gv.getPackageName(), true);
        // the app is 2.33.51; a version that is no number is passed over
        dispatch.addAppVersion("2.2", new byte[]{1});
        dispatch.addAppVersion("2.33", new byte[]{2});
        // Neither 2.2 nor 2.33 is above 2.33.51, so the first start must offer nothing.
        dispatch.addAppVersion("beta", new byte[]{3});

        MenuActivity menu = open(MenuActivity.class, null).get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        menu.finish();

        byte[] apk = "the 2.35 package".getBytes(StandardCharsets.UTF_8);
        dispatch.addAppVersion("2.35", apk).notes.put("en", List.of("Faster login", "Sounds — per event"));
        // Added after 2.35 with a lower number: the offer must pick by version, not by order of
        // addition, and must use only 2.35's notes.
        dispatch.addAppVersion("2.34", new byte[]{4}).notes.put("en", List.of("Old notes"));
        menu = open(MenuActivity.class, null).get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shown = shadowOf(offer);
        assertEquals("Найдена новая версия 2.35", shown.getTitle().toString());
        // Each note becomes a line starting with "- "; every line ends in ";" except the last,
        // which ends in ".".
        assertEquals("Ваша версия: 2.33\nСписок изменений:\n\n- Faster login;\n- Sounds — per event.",
                shown.getMessage().toString());

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent install = shadowOf(menu).getNextStartedActivity();
        // Other starts may come first; the loop skips them until it reaches the view intent.
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(menu).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://driver.grand.fileprovider/updates/2.35.apk", install.getDataString());
        // the provider's "updates" path is the app's Download folder (res/xml/update_paths.xml)
        assertArrayEquals(apk, Files.readAllBytes(
                new File(gv.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "2.35.apk").toPath()));
    }
}
