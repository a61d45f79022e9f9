/*
 * Collects a new price from the user and returns it to the calling activity. The keyboard opens on
 * creation. Pressing Enter in the field, or the action button, runs setPriceComplete, which parses
 * the text and on success returns RESULT_OK with the value under "NEW_PRICE". Invalid or empty
 * input shows a toast and keeps the dialog open, and neither back nor a touch outside closes it.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.draremex.data.Global_vars;
import com.draremex.other.ActivityDialog;

public class PriceDialog extends ActivityDialog {

    /**
     * onBackPressed passes back presses on only while this is true; this class only ever sets it
     * to false.
     */
    boolean doubleBackToExitPressedOnce = false;
    Global_vars gv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_dialog);

        // Touches outside the window do not close the dialog.
        setFinishOnTouchOutside(false);
        gv = (Global_vars) getApplicationContext();
        final EditText price = findViewById(R.id.price);
        final Button action = findViewById(R.id.action);
        showKeyboard();

        price.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one Enter press submits once; other keys go on to
                // the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            setPriceComplete(price);
                            return true;
                    }
                }
                return false;
            }
        });
        // Float arithmetic: a stored size of 100 gives 14 sp.
        price.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14.0F / 100.0F);
        action.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14.0F / 100.0F);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPriceComplete(price);
            }
        });
    }

    private void setPriceComplete(EditText price) {
        String sum = price.getText().toString();
        // The keyboard is hidden before validation, so it is also hidden after a rejected entry.
        closeKeyboard();

        // "12.5" returns 12.5, while "12,5" fails to parse and shows the same toast as empty
        // input.
        if (!sum.isEmpty()){
            Double price_dialog;
            try {
                price_dialog = Double.valueOf(sum);
            } catch (NumberFormatException e) {
                Toast.makeText(price.getContext(), "Sum is empty or incorrect!", Toast.LENGTH_LONG).show();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putDouble("NEW_PRICE", price_dialog);
            setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
            finish();
        } else {
            Toast.makeText(price.getContext(), "Sum is empty or incorrect!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        MenuActivity.writeLastActivity(getBaseContext(), PriceDialog.class);
        super.onResume();
    }

    // the back key is swallowed so the dialog can only be closed by entering a price
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce)
            super.onBackPressed();
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state; closeKeyboard toggles it back with
        // HIDE_IMPLICIT_ONLY.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }
}
