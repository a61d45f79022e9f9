/*
 * Asks the driver to confirm an SOS call held in Global_vars as a slash-separated string. The
 * second part of that string is shown in the title and sent as the call position. Confirming sets
 * the SOS click flag and the position, then opens MapForm in a new task; the back key and No only
 * close the dialog.
 */
package com.draremex.other.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.draremex.client.MapForm;
import com.draremex.client.MenuActivity;
import com.draremex.data.Global_vars;
import com.draremex.other.ActivityDialog;

import driver.grand.R;

public class Dialog_sos extends ActivityDialog {

    Global_vars gv;
    String[] message;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sos_dialog);

        gv = (Global_vars) getApplicationContext();

        // With no pending SOS call there is nothing to confirm, so the dialog closes at once and
        // the return skips the rest of setup.
        if(gv.getCall_sos().isEmpty()) {
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        message = gv.getCall_sos().split("/");
        setTitle(message[1] + getString(R.string.t_ask_for_help));

        ((TextView) findViewById(R.id.textSOS)).setText(R.string.t_ask_help);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    public void btnSosYes(View view) {
        gv.set_click_sos(true);
        gv.setCall_position("&call_position=" + message[1]);

        Intent intent = new Intent(getApplicationContext(), MapForm.class);
        // The activity is started from the application context, which has no task of its own, so
        // NEW_TASK is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        MenuActivity.writeLastActivity(getBaseContext(), Dialog_sos.class);
        super.onResume();
    }

    public void btnSosNo(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
