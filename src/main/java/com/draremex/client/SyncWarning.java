/*
 * Shows a time-sync warning screen whose text, when the launching intent carries a positive PERIOD
 * in seconds, is filled with that period in minutes. Both the fix-time button and the Back key go
 * through doExit, which opens the system date settings, finishes the task's activities where the
 * API allows, and then ends the process.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

public class SyncWarning extends Activity {

    public static final String BUNDLE_KEY_PERIOD = "PERIOD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_sync_warning);
        long mSyncPeriod = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(BUNDLE_KEY_PERIOD))  mSyncPeriod = bundle.getLong(BUNDLE_KEY_PERIOD);
        // Zero or a missing PERIOD extra leaves the layout's default warning text.
        if (mSyncPeriod > 0) {
            final TextView period = findViewById(R.id.warning);
            // toMinutes truncates, so a PERIOD of 150 seconds is shown as 2 minutes.
            final String text = getString(R.string.warning_time_sync, String.valueOf(TimeUnit.SECONDS.toMinutes(mSyncPeriod)));
            period.setText(text);
        }
        findViewById(R.id.fix_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doExit();
            }
        });
    }

    private void doExit() {
        startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
        // finishAffinity exists only from API 16; on older versions the process exit below is what
        // closes the app.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        }
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
