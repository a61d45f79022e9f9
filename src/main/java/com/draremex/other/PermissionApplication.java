/*
 * Runs a two-stage runtime permission flow for an activity. getCheckPermission reports success at
 * once when the permissions given at construction are already held. Otherwise it shows a warning
 * dialog with a privacy policy link, whose OK button requests the permissions with code 100. The
 * activity must pass its results to getRequestPermissionsResult. When every code-100 permission is
 * granted, location permissions (plus background location from Android 10) are requested through
 * EasyPermissions with code 1131, and any denial reaches the listener with the denied names.
 */
package com.draremex.other;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import driver.grand.R;

import java.util.Arrays;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public final class PermissionApplication {
    private static final int PERMISSION_REQUEST_CODE = 100;
    private String[] mPermission;
    private Activity mActivity;
    private OnPermissionListener mListener;
    /**
     * Cached grant; once it is true, getCheckPermission calls the listener without asking again.
     */
    private boolean mIsPermissionGranted = false;
    /**
     * Below Android 6.0 permissions are granted at install, so isPermissionsEnabled treats them as
     * held.
     */
    private static final int MIN_API = Build.VERSION_CODES.M;
    private Context ctx;

    public PermissionApplication(String[] permission, Context activity) {
        this.mPermission = permission;
        this.ctx = activity;
    }

    public boolean IsPermissionGranted() {
        return mIsPermissionGranted;
    }

    /**
     * Stores the listener and activity for the later result callbacks, so this must be called
     * before those results arrive.
     */
    public void getCheckPermission(Activity activity, OnPermissionListener listener) {
        mListener = listener;
        mActivity = activity;
        if(mIsPermissionGranted){
            if(mListener != null) mListener.onPermissionGranted();
            return;
        }

        // With a null listener the grant is not cached, and the dialog is shown even when the
        // permissions are held.
        if(isPermissionsEnabled(activity, mPermission) && mListener != null){
            mIsPermissionGranted = true;
            mListener.onPermissionGranted();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(ctx, R.style.Theme_AppCompat_DayNight_Dialog).create();
            dialog.setMessage(ctx.getString(R.string.start_warninng));

            TextView tv = new TextView(ctx);
            tv.setText(Html.fromHtml("<a href=\"https://company.example/privacypolicy/\">PRIVACY POLICY</a>"));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16);
            // The text view is made clickable here; a tap opens the same policy address in a
            // browser.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/privacypolicy/"));
                    ctx.startActivity(browserIntent);
                }
            });
            dialog.setView(tv);
            // The request is made only when OK is pressed; dismissing the dialog any other way
            // requests nothing.
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getRequestPermission(mActivity, mPermission);
                }
            });
            dialog.show();
        }
    }

    /**
     * EasyPermissions calls this method again by itself once every permission for request 1131 is
     * granted.
     */
    @AfterPermissionGranted(1131)
    public void requestLocationPermission() {
        String[] perms;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            perms = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        } else {
            perms = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        // mListener must already be set, as getCheckPermission does, before this runs.
        if (EasyPermissions.hasPermissions(ctx, perms)) {
            mListener.onPermissionGranted();
        } else {
            EasyPermissions.requestPermissions(mActivity, "Please grant the location permission",
                    1131, perms);
        }
    }

    /**
     * Returns true only when every permission is granted, and an empty array gives true; below
     * MIN_API it also sets the cached flag.
     */
    public boolean isPermissionsEnabled(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < MIN_API) {
            mIsPermissionGranted = true;
            return true;
        }
        int totalGranted = 0;

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                totalGranted++;
            }
        }
        return (totalGranted == permissions.length);
    }

    private void getApplicationRequestPermission(Activity activity, String[] permission){
        ActivityCompat.requestPermissions(activity, permission, PERMISSION_REQUEST_CODE);
    }

    /**
     * Does nothing once the grant is cached; otherwise it uses the activity stored by
     * getCheckPermission.
     */
    public void getApplicationRequestPermission(String[] permission){
        if(mIsPermissionGranted) return;
        getApplicationRequestPermission(mActivity, permission);
    }

    private void getRequestPermission(@NonNull Activity activity, @NonNull String[] permission) {
        getApplicationRequestPermission(activity, permission);
    }

    /**
     * Must be called from the activity's onRequestPermissionsResult with the same arguments.
     */
    public void getRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        if(requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && mListener != null){
            String[] errorPermission = new String[0];
            // Collects each denied name: [CAMERA, ACCESS_FINE_LOCATION] with results [granted,
            // denied] gives [ACCESS_FINE_LOCATION].
            for(int i = 0; i<permission.length; i++){
                if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                    errorPermission = addElement(errorPermission, permission[i]);
                }
            }
            if(errorPermission.length == 0){
                requestLocationPermission();
            } else {
                mListener.onPermissionDenied(errorPermission);
            }
        }

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permission, grantResults, this);

        if(requestCode == 1131)
        {
            String[] errorPermission = new String[0];
            for(int i = 0; i<permission.length; i++){
                if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                    errorPermission = addElement(errorPermission, permission[i]);
                }
            }
            // When granted, EasyPermissions has already run requestLocationPermission (annotated
            // 1131), which reports the grant to the listener once.
            if(errorPermission.length == 0){
                mIsPermissionGranted = true;
            } else {
                mListener.onPermissionDenied(errorPermission);
            }
        }
    }

    /**
     * Returns a new array one element longer with e at the end; the array passed in is not
     * modified.
     */
    private String[] addElement(String[] a, String e) {
        a = Arrays.copyOf(a, a.length + 1);
        a[a.length - 1] = e;
        return a;
    }

    public interface OnPermissionListener {
        void onPermissionGranted();
        void onPermissionDenied(String[] permission);
    }
}
