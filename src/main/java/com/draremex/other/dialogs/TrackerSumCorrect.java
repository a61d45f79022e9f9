/*
 * Lets the driver enter a corrected trip sum: onCreate shows the current final sum with its unit
 * and scales the three views to the app's text size, and the button parses the input. A valid
 * number is stored in the shared Global_vars and closes the dialog; anything else keeps it open.
 */
package com.draremex.other.dialogs;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draremex.client.MenuActivity;
import com.draremex.data.Global_vars;
import com.draremex.other.ActivityDialog;

import driver.grand.R;

/**
 * Corrected trip sum, opened by a long tap on the taximeter sum. The value goes to
 * gv.setSumm_correct, which Calc and the final sum use as a floor for the trip's sum.
 */
public class TrackerSumCorrect extends ActivityDialog {

    /**
     * The application object, cast in onCreate, so a value written here is seen by every screen
     * that reads it.
     */
    Global_vars gv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracker_sum_correct);
        gv = (Global_vars) getApplicationContext();

        TextView current = findViewById(R.id.sum_correct_current);
        final EditText sum = findViewById(R.id.sum_correct);
        Button action = findViewById(R.id.sum_correct_action);
        current.setText(getString(R.string.setup_sum_correct_current, String.valueOf(gv.getSumm_finish()), gv.getS_unit()));
        // 14 sp at a text size setting of 100; a setting of 120 gives 16.8 sp.
        current.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14.0F / 100.0F);
        sum.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14.0F / 100.0F);
        action.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14.0F / 100.0F);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSumCorrect(sum);
            }
        });
    }

    private void setSumCorrect(EditText sum) {
        double value;
        try {
            // Double.valueOf accepts forms like "12.5", "-3" or "1e2", but a comma decimal such as
            // "12,5" throws and lands in the catch.
            value = Double.valueOf(sum.getText().toString());
        } catch (NumberFormatException e) {
            // Empty and unparsable input leave the dialog open
            Toast.makeText(getApplicationContext(), getString(R.string.setup_t_sum_incorrect), Toast.LENGTH_LONG).show();
            return;
        }
        gv.setSumm_correct(value);
        finish();
    }

    @Override
    public void onResume() {
        MenuActivity.writeLastActivity(getBaseContext(), TrackerSumCorrect.class);
        super.onResume();
    }
}
