/*
 * Asks the user, through a dialog, whether to open the device's power-saving settings. It records
 * in the default shared preferences that the request was made.
 */
package com.draremex.other.battery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import driver.grand.R;

public class PowerImp extends ContextWrapper {

    private SharedPreferences mPreferences;

    public PowerImp(Context base) {
        super(base);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Reads false until requestPermission() has run at least once.
     */
    public boolean isOptimizationAsk(){
        return mPreferences.getBoolean("power_ask",false);
    }
    public void requestPermission(){
        // The flag is set before the settings screen is tried, so it stays true even when no
        // action is available or opening the screen fails.
        mPreferences.edit().putBoolean("power_ask",true).apply();
        PowerOpt pOpt = new PowerOpt(getApplicationContext());
        if(pOpt.isActionAvailable()) pOpt.doPowerSaving();
    }
    /**
     * Returns the dialog without showing it. Cancel only dismisses it. Proceed runs the request
     * and then always calls the listener, even when the request throws.
     */
    public AlertDialog requestPermission(final DialogInterface.OnClickListener listener){
        return new AlertDialog.Builder(getBaseContext())
                .setTitle(R.string.power_permission_title)
                .setMessage(R.string.power_permission_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            PowerImp.this.requestPermission();
                        } catch (Exception e) {
                        }finally {
                            if(listener!=null)listener.onClick(dialog,which);
                        }

                    }
                })
                .create();
    }
}
