/*
 * Rates the driver's last order from one to five stars and posts the rating, comment and a
 * blacklist choice to the server's review endpoint. Star taps set rate, repaint the stars, and
 * show or hide the blacklist checkbox. Together with a comment watcher, they keep canSend in step:
 * ratings of 3 or less need a comment of at least four characters. A successful send or the cancel
 * button stores the same values in the StarDialog preferences and closes the dialog. A failed send
 * shows the error text and leaves the dialog open.
 */
package com.draremex.other.dialogs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draremex.client.BuildConfig;
import com.draremex.client.MenuActivity;
import com.draremex.data.Global_vars;
import com.draremex.http.net.OkAsyncPost;
import com.draremex.other.ActivityDialog;

import org.json.JSONObject;

import driver.grand.R;

public class Dialogstar extends ActivityDialog {

    Global_vars gv;
    /**
     * Selected star count, from 1 to 5; it starts at 5, matching the five filled stars drawn
     * below.
     */
    int rate = 5;
    EditText edit_comment;
    CheckBox checkBox2;
    /**
     * Whether OK may send now; for ratings of 3 or less, it becomes true only once the comment is
     * longer than three characters.
     */
    boolean canSend = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_star);
        Log.e("TEST", "----------> Dialog_new_order");
        gv = (Global_vars) getApplicationContext();
        // Unlike the other dialogs, this records itself as the last activity in onCreate rather
        // than in onResume.
        MenuActivity.writeLastActivity(getBaseContext(), Dialogstar.class);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Touches outside the window do not close this dialog.
        setFinishOnTouchOutside(false);
        setTitle(getString(R.string.rate_driver));

        TextView address = findViewById(R.id.textView5);
        address.setText(gv.get_last_order_adress());
        checkBox2 = findViewById(R.id.checkBox2);
        // The blacklist checkbox is hidden for the default rating of 5 and is shown only after
        // picking one or two stars.
        checkBox2.setVisibility(View.GONE);
        final ImageView star1 = findViewById(R.id.driver_star1);
        final ImageView star2 = findViewById(R.id.driver_star2);
        final ImageView star3 = findViewById(R.id.driver_star3);
        final ImageView star4 = findViewById(R.id.driver_star4);
        final ImageView star5 = findViewById(R.id.driver_star5);
        edit_comment = findViewById(R.id.edit_comment);
        edit_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. Ratings above 3 always allow sending; otherwise the
                // untrimmed text must be longer than three characters, so "late" (4) passes and
                // "ok" does not.
                if (rate > 3) {

                    canSend = true;
                } else {
                    if (s.length() > 3)
                        canSend = true;
                    else
                        canSend = false;
                }

            }
        });
        star1.setImageResource(R.drawable.true_star);
        star2.setImageResource(R.drawable.true_star);
        star3.setImageResource(R.drawable.true_star);
        star4.setImageResource(R.drawable.true_star);
        star5.setImageResource(R.drawable.true_star);
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setImageResource(R.drawable.true_star);
                star2.setImageResource(R.drawable.false_star1);
                star3.setImageResource(R.drawable.false_star1);
                star4.setImageResource(R.drawable.false_star1);
                star5.setImageResource(R.drawable.false_star1);
                // A low rating blocks sending only when the comment is short; with a comment of
                // four or more characters, canSend keeps its current value.
                if (edit_comment.getText().toString().length() < 4) canSend = false;
                rate = 1;
                // Ratings 1 and 2 show the blacklist checkbox; ratings 3 to 5 hide it again.
                checkBox2.setVisibility(View.VISIBLE);
            }
        });
        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setImageResource(R.drawable.true_star);
                star2.setImageResource(R.drawable.true_star);
                star3.setImageResource(R.drawable.false_star1);
                star4.setImageResource(R.drawable.false_star1);
                star5.setImageResource(R.drawable.false_star1);
                if (edit_comment.getText().toString().length() < 4) canSend = false;
                rate = 2;
                checkBox2.setVisibility(View.VISIBLE);
            }
        });
        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setImageResource(R.drawable.true_star);
                star2.setImageResource(R.drawable.true_star);
                star3.setImageResource(R.drawable.true_star);
                star4.setImageResource(R.drawable.false_star1);
                star5.setImageResource(R.drawable.false_star1);
                if (edit_comment.getText().toString().length() < 4) canSend = false;
                rate = 3;
                checkBox2.setVisibility(View.GONE);
            }
        });
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setImageResource(R.drawable.true_star);
                star2.setImageResource(R.drawable.true_star);
                star3.setImageResource(R.drawable.true_star);
                star4.setImageResource(R.drawable.true_star);
                star5.setImageResource(R.drawable.false_star1);
                // Ratings of 4 and 5 need no comment, so sending is allowed at once.
                canSend = true;
                rate = 4;
                checkBox2.setVisibility(View.GONE);
            }
        });
        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setImageResource(R.drawable.true_star);
                star2.setImageResource(R.drawable.true_star);
                star3.setImageResource(R.drawable.true_star);
                star4.setImageResource(R.drawable.true_star);
                star5.setImageResource(R.drawable.true_star);
                canSend = true;
                rate = 5;
                checkBox2.setVisibility(View.GONE);
            }
        });
        Button mOkbut = findViewById(R.id.but_rate);
        mOkbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rate != 0) {
                    // Sends when allowed. Otherwise, a rating below 4 with a comment under four
                    // characters gets a prompt for a comment, and the dialog stays open.
                    if (canSend) {
                        sendRate();
                    } else {
                        if (rate < 4) {
                            if (edit_comment.getText().toString().length() < 4) {
                                Toast.makeText(Dialogstar.this, "Введите комментарий", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(Dialogstar.this, "Поставьте оценку клиенту", Toast.LENGTH_LONG).show();
                }
            }
        });
        Button mCancelbut = findViewById(R.id.rate_cancel);
        mCancelbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling writes the same StarDialog values as a successful send, storing "-1"
                // as the order id and false for isComments.
                SharedPreferences ps = getSharedPreferences("StarDialog", MODE_PRIVATE);
                SharedPreferences.Editor editor = ps.edit();
                editor.putString("id_star_order", "-1");
                editor.putBoolean("isComments", false);
                editor.apply();
                finish();
            }
        });

    }

    public void sendRate() {

        String url = String.format("https://%s/taxi/api/v2/driver/order/" + gv.get_last_order() + "/review", gv.getS_ip_address());

        Log.e("Dialogstar", url);

        OkAsyncPost request = new OkAsyncPost(getApplicationContext(), url);
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Authorization", "Bearer " + gv.getAuthKey());
        request.addHeader("Device", "-1");
        request.addHeader("AppVersion", BuildConfig.VERSION_NAME);

        boolean addToBlackList = false;

        // The checkbox counts only for ratings 1 and 2. If it was ticked and the rating was then
        // raised to 3 or more, the hidden box is ignored and false is sent.
        if (rate < 3)
            addToBlackList = checkBox2.isChecked();

        // JSONObject.quote escapes and quotes the trimmed comment. Rating 2, comment " late " and
        // a ticked box give {"rating":2,"note":"late","addToBlackList":true}, spread over several
        // indented lines.
        String body = "{\n" +
                "  \"rating\":" + rate + ",\n" +
                "  \"note\":" + JSONObject.quote(edit_comment.getText().toString().trim()) + ",\n" +
                "  \"addToBlackList\":" + addToBlackList + "\n" +
                "}";
        request.addBodyString(body);

        // Only success clears the stored order and closes the dialog; a failure shows the error
        // text and keeps the dialog open, so the driver can press OK again.
        request.doRequest(new OkAsyncPost.CustomCallback() {
            @Override
            public void onSucess(String response) {
                Log.e("Dialogstar", response);
                SharedPreferences ps = getSharedPreferences("StarDialog", MODE_PRIVATE);
                SharedPreferences.Editor editor = ps.edit();
                editor.putString("id_star_order", "-1");
                editor.putBoolean("isComments", false);
                editor.apply();
                finish();
            }

            @Override
            public void onFailure(String errorResponse) {
                Toast.makeText(Dialogstar.this, errorResponse, Toast.LENGTH_LONG).show();
            }
        });

    }

}
