/*
 * Lets the user pick or type a reason for cancelling an order, and returns it to the calling
 * activity as a ready-made query fragment. The caller passes the order id and a form flag in the
 * intent extras. The flag decides which configured reasons from the shared Global_vars cancel list
 * fill the spinner. Picking a spinner entry copies it into the text field, and a text watcher
 * mirrors every edit into mReason, so the Yes button reads the latest text. The reason, the order
 * id and both flags are kept across recreation through onSaveInstanceState.
 */
package com.draremex.other.dialogs;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draremex.client.MenuActivity;
import com.draremex.data.Global_vars;
import com.draremex.other.ActivityDialog;
import com.draremex.other.CancelReasons;

import driver.grand.R;

import java.util.ArrayList;
import java.util.List;

public class Dialog_order_cancel_reason extends ActivityDialog {		// диалог выбора причины отмены заказа

    /**
     * Extra keys the caller uses: ACTIVITY_FLAG carries ACTIVITY_ACCEPT_FLAG or ACTIVITY_WAIT_FLAG
     * as an int, and ORDER_FLAG carries the order id string.
     */
    public static final String ACTIVITY_FLAG = "CURRENT_ACTIVITY_FLAG";
    public static final String ORDER_FLAG = "CURRENT_ORDER_FLAG";

    public static final int ACTIVITY_ACCEPT_FLAG = 98;				// флаг вызов диалога с активити "Форма принятия заказа"
    public static final int ACTIVITY_WAIT_FLAG = 99;				// флаг вызов диалога с активити "Форма ожидания выполнения заказа"

    public static final int REQUEST_CODE_OK = 444;					// код для получения значения причины отмены заказа
    /**
     * On Yes, the result intent holds the query string under this key and is returned with
     * RESULT_OK.
     */
    public static final String BUNDLE_RESULT = "REASON_VALUE";		// строка передаваемого значения причины отмены заказа


    Global_vars gv;

    private String mReason = "";							// значение причины выбранной/переданной
    private String mOrderId = "";							// ИД заказа

    private boolean flag_accept = false;					// флаг вызова из формы принятия заказа
    private boolean flag_wait = false;						// флаг вызова из формы ожидания выполнения заказа

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cancel);

        // After recreation the saved state is used instead of the intent, so a typed reason
        // survives rotation; these keys match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("REASON"))
                mReason = savedInstanceState.getString("REASON");
            if (savedInstanceState.containsKey("FLAG_ACCEPT"))	// форма принятия заказа
                flag_accept = savedInstanceState.getBoolean("FLAG_ACCEPT");
            if (savedInstanceState.containsKey("FLAG_WAIT"))	// форма ожидания
                flag_wait = savedInstanceState.getBoolean("FLAG_WAIT");
            if (savedInstanceState.containsKey("ORDER_ID"))
                mOrderId = savedInstanceState.getString("ORDER_ID");
        } else {
            // параметры пришли от активити
            Bundle bundle = this.getIntent().getExtras();
            if(bundle != null) {
                if(bundle.containsKey(ACTIVITY_FLAG)) {
                    // An int other than 98 or 99 leaves both flags false, so no configured reasons
                    // are listed and the spinner is hidden below.
                    flag_accept = (bundle.getInt(ACTIVITY_FLAG) == ACTIVITY_ACCEPT_FLAG);
                    flag_wait = (bundle.getInt(ACTIVITY_FLAG) == ACTIVITY_WAIT_FLAG);
                }

                if (bundle.containsKey(ORDER_FLAG)) {
                    mOrderId = bundle.getString(ORDER_FLAG, "");
                }
            }
        }

        gv = (Global_vars) getApplicationContext();

        View reasonsLayout = findViewById(R.id.reasons);
        // The shared cancel-reasons object supplies the visibility constant directly.
        reasonsLayout.setVisibility(gv.getCancelReasons().isCancelReasonsVisible());

        final Spinner spinner = findViewById(R.id.list_reasons);
        final EditText reason = findViewById(R.id.reason);

        // The restored text is set before the watcher is attached, which is harmless because
        // mReason already holds that same value.
        if (mReason != null && !mReason.isEmpty())
            reason.setText(mReason);

        List<String> listReasons = new ArrayList<>();
        // Position 0 is a hint entry; the adapter below greys it and disables it, so only real
        // reasons from index 1 on can be chosen.
        listReasons.add(getString(R.string.reason_hint));

        // применительно к форме выводятся соответствующие причины
        for (CancelReasons.Reason rs : gv.getCancelReasons().getReasons()) {
            // A reason flagged for both forms still appears once, because at most one of the two
            // flags can be true.
            if (flag_accept && rs.isOnAccept()) listReasons.add(rs.getReason());
            if (flag_wait && rs.isOnWait()) listReasons.add(rs.getReason());
        }

        // A size of 1 means only the hint is present, so the spinner is hidden and the user can
        // only type a reason.
        spinner.setVisibility(listReasons.size() == 1 ? View.GONE : View.VISIBLE);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, listReasons) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(position == 0 ? Color.GRAY : Color.BLACK);
                return view;
            }

            public boolean isEnabled(int position) {
                return (position != 0);
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int position, long id) {
                // The spinner starts on the hint at position 0 and reports that selection, so this
                // check keeps it from overwriting a restored or typed reason.
                if(position > 0) reason.setText(adapter.getItem(position));
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        reason.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mReason = s.toString();
            }

            public void afterTextChanged(Editable s) {
            }
        });


        TextView textView = findViewById(R.id.text_cancel);
        // Sizes scale with the app-wide text size, 20 percent here and 14 percent for the buttons,
        // so a setting of 100 gives 20 sp and 14 sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 20 / 100);

        Button btnYes = findViewById(R.id.btn_yes);
        btnYes.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);
        Button btnNo = findViewById(R.id.btn_no);
        btnNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);

        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolean isReasonMissing = (mReason == null || mReason.isEmpty());

                // Если для форм определены условия отмены, необходима указать причину
                if (gv.getCancelReasons().isCancelReasonsAvailable() && isReasonMissing) {
                    Toast.makeText(view.getContext(), R.string.reason_alert, Toast.LENGTH_LONG).show();
                    return;
                }

                // Each part is added only when it is non-empty, and the reason is percent-encoded.
                // Order 17 with reason "no car" yields &id_order=17&reason=no%20car, and with
                // neither value the result is an empty string.
                String query = ((mOrderId != null && !mOrderId.isEmpty()) ? String.format("&id_order=%s", mOrderId) : "") +
                        ((mReason != null && !mReason.isEmpty()) ? String.format("&reason=%s", Uri.encode(mReason)) : "");

                Intent intent = new Intent().putExtra(BUNDLE_RESULT, query);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Finishing without setResult leaves the caller with the default cancelled result
                // code.
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("REASON", mReason);
        outState.putBoolean("FLAG_ACCEPT", flag_accept);
        outState.putBoolean("FLAG_WAIT", flag_wait);
        outState.putString("ORDER_ID", mOrderId);
    }

    @Override
    public void onResume() {
        // Records this dialog as the last shown activity before the normal resume runs.
        MenuActivity.writeLastActivity(getBaseContext(), Dialog_order_cancel_reason.class);
        super.onResume();
    }
}
