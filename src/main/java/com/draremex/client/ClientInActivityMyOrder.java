/*
 * Asks the same client-in question as ClientInActivity, but for one chosen order. The list
 * position and order id come from the starting Intent and are passed to
 * OrderContentUtil.setClientIn when Yes is pressed, while No just finishes.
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

public class ClientInActivityMyOrder extends Activity {


    public final static int REQUEST_CODE_OK = 101;

    Global_vars gv;

    int id_list = 0;
    String id_order_select = "0";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.client_in_message);

        gv = (Global_vars) getApplicationContext();

        // Without extras the defaults 0 and "0" stay. With extras that lack the keys, getInt gives
        // 0 and getString gives null.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            id_list = extras.getInt("id_list");
            id_order_select = extras.getString("id_order_select");
        }

        TextView messageView = findViewById(R.id.text_client_in_message);
        // Uses the same scaling as ClientInActivity: 20% of the base size for the message and 14%
        // for each button.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,gv.getTextSize()*20/100);
        Button yesButton = findViewById(R.id.btn_yes);
        yesButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,gv.getTextSize()*14/100);
        Button noButton = findViewById(R.id.btn_no);
        noButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,gv.getTextSize()*14/100);
    }

    @Override
    protected void onResume() {
        MenuActivity.writeLastActivity(getBaseContext(), ClientInActivityMyOrder.class);
        super.onResume();
    }

    /**
     * Called from the layout's onClick attribute; records client-in for the chosen order and
     * returns RESULT_OK.
     */
    public void btn_yes(View v) {

        OrderContentUtil orderContentUtil = new OrderContentUtil(this);
        orderContentUtil.setClientIn(gv, id_list, id_order_select);

        this.setResult(RESULT_OK);
        finish();

    }

    /**
     * Finishing without setResult returns RESULT_CANCELED to the caller, and nothing is recorded.
     */
    public void btn_no(View v) {
        finish();

    }
}
