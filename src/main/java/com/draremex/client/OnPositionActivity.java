/*
 * Asks the user to confirm being on position for one order, in a screen without a title bar. The
 * list position and the order id arrive as intent extras. The yes button passes them, with the
 * shared Global_vars, to OrderContentUtil.setOnPosition and returns RESULT_OK; the no button just
 * closes.
 */
package com.draremex.client;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.draremex.data.Global_vars;
import com.draremex.other.OrderContentUtil;

public class OnPositionActivity extends Activity {

    public static final int REQUEST_CODE_OK = 102;

    /**
     * Filled from the intent extras. A missing "id_list" reads as 0, and when extras exist a
     * missing "id_order_select" replaces the "0" default with null.
     */
    int id_list = 0;
    String id_order_select = "0";
    Global_vars gv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.on_position);
        gv = (Global_vars) getApplicationContext();
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            id_list = extras.getInt("id_list");
            id_order_select = extras.getString("id_order_select");
        }

        TextView textOnPosition = findViewById(R.id.text_on_position);
        // Text scales with the stored size: 100 gives 20 sp here and 14 sp on the buttons.
        textOnPosition.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 20 / 100);

        Button yesButton = findViewById(R.id.btn_on_position_yes);
        yesButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);
        Button noButton = findViewById(R.id.btn_on_position_no);
        noButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);
        // The light style swaps in light button backgrounds and grey text.
        if (gv.getStyle_light() == 1) {
            yesButton.setBackgroundResource(R.drawable.button_style_w_yes);
            yesButton.setTextColor(Color.parseColor("#686a6b"));
            noButton.setBackgroundResource(R.drawable.button_style_w_no);
            noButton.setTextColor(Color.parseColor("#686a6b"));
        }
    }

    @Override
    protected void onResume() {
        MenuActivity.writeLastActivity(getBaseContext(), OnPositionActivity.class);
        super.onResume();
    }

    public void btn_yes(View view) {
        Log.e("OnPositionActivity", ""+id_list + " | "+id_order_select);
        OrderContentUtil orderContentUtil = new OrderContentUtil(this);
        orderContentUtil.setOnPosition(gv, id_list, id_order_select);
        setResult(RESULT_OK);
        finish();
    }

    public void btn_no(View view) {
        // No result is set, so the caller receives the platform default RESULT_CANCELED.
        finish();
    }
}
