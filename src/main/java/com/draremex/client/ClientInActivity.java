/*
 * Shows the client-in question, with its message and two buttons sized from the shared text size
 * in Global_vars, and records a Yes answer through OrderContentUtil.
 */
package com.draremex.client;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.draremex.data.Global_vars;
import com.draremex.other.OrderContentUtil;

/**
 * Asks whether the client has come out after the wait; Yes records it and returns RESULT_OK,
 * No finishes without setting a result.
 */
public class ClientInActivity extends Activity {


    public final static int REQUEST_CODE_OK = 103;

    Global_vars gv;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.client_in_message);

        gv = (Global_vars) getApplicationContext();
        TextView messageView = findViewById(R.id.text_client_in_message);
        // With a base text size of 100, the message is 20sp and both buttons are 14sp.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,gv.getTextSize()*20/100);
        Button yesButton = findViewById(R.id.btn_yes);
        yesButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,gv.getTextSize()*14/100);
        Button noButton = findViewById(R.id.btn_no);
        noButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,gv.getTextSize()*14/100);
    }

    /**
     * No listener is set in code; the single View parameter gives it the signature that a layout
     * onClick handler needs.
     */
    public void btn_yes(View v) {

        OrderContentUtil orderContentUtil = new OrderContentUtil(this);
        orderContentUtil.setClientInAfterWait(gv);

        this.setResult(RESULT_OK);
        finish();

    }

    @Override
    public void onResume() {
        MenuActivity.writeLastActivity(getBaseContext(), ClientInActivity.class);
        super.onResume();
    }

    public void btn_no(View v) {
        finish();

    }
}
