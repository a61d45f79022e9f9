/*
 * Checks whether the app may draw over other apps and, if not, asks the user to grant this through
 * the system settings screen. checkInlinePermissions returns true only when the permission is
 * already held. Otherwise it may show a dialog whose OK button opens the settings screen for a
 * result, so the caller learns the outcome later in onActivityResult with REQUEST_CODE_OK.
 */
package com.draremex.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.List;

import driver.grand.R;

public final class InlinePermissions extends ContextWrapper {

    public static final int REQUEST_CODE_OK = 981;

    public InlinePermissions(Context base) {
        super(base);
    }

    public boolean isCanDrawOverlays() {
        // Below API 23 there is no runtime grant for this permission, so it counts as held.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getApplicationContext());
    }

    public boolean checkInlinePermissions(final Activity activity) {
        boolean result = false;
        if (isCanDrawOverlays()) {
            result = true;
        } else {
            final Intent overlay_permission = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getApplicationContext().getPackageName()));
            // The dialog appears only when some activity can handle the settings intent; otherwise
            // false is returned with no prompt.
            if (isCallable(overlay_permission)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.permission_draw_above_other_apps)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // A failure to start the settings screen is logged, and the
                                    // dialog simply closes.
                                    activity.startActivityForResult(overlay_permission, REQUEST_CODE_OK);
                                } catch (Exception e) {
                                    Log.e("InlinePermissions", "Error: " + e.getMessage());
                                }
                            }
                        })
                        .show();
            }
        }
        return result;
    }

    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}
