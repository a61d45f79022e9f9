/*
 * Shows the amount due for an order, with an optional QR code and an optional pay-by-SMS option,
 * and waits until payment no longer needs to be collected. While the screen is started, a
 * background thread checks the shared Global_vars (held in OrderActivity.gv, which initView sets)
 * once a second. When isNeedPayment turns false, the thread posts to ManageHandler, which calls
 * setFinish on the main thread. The cash and SMS buttons instead ask for confirmation, record the
 * chosen payment method in Global_vars and close. mLoopFlag ties these together: it keeps the poll
 * running, blocks back while true, and is cleared on pause, on destroy and once payment is seen.
 */
package com.draremex.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draremex.data.Global_vars;
import com.draremex.other.ActivityDialog;

import java.lang.ref.WeakReference;
import java.util.Locale;

import net.glxn.qrgen.android.QRCode;
import net.glxn.qrgen.core.image.ImageType;

public class PaymentDialog extends ActivityDialog implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate. Each is optional, and a missing key leaves the matching
     * view or flag at its layout or field default.
     */
    public static final String BUNDLE_KEY_CUR = "ORDER_CURRENCY";
    public static final String BUNDLE_KEY_URL = "ORDER_URL";
    public static final String BUNDLE_KEY_SUM = "ORDER_SUM";
    public static final String BUNDLE_KEY_WAIT_CASH_PAYMENT = "ORDER_WAIT_CASH_PAYMENT";
    public static final String BUNDLE_KEY_SMS_VISIBLE = "SMS_BUTTON_IS_AVAILABLE";

    /**
     * Message code the poll thread sends once payment is no longer needed.
     */
    private static final int THREAD_MSG_CHECK_PAYMENT_STATUS = 130;

    /**
     * Shared between the main thread and the poll thread; true while polling.
     */
    private boolean mLoopFlag = true;
    /**
     * Kept across recreation through the saved instance state, as is mWaitForCashPayment.
     */
    private boolean mEnabledSMSButton = true;
    /**
     * When true, choosing cash does not mark the order paid.
     */
    private boolean mWaitForCashPayment = false;
    /**
     * Decides whether setFinish shows a paid confirmation. Cash sets it false and SMS sets it
     * true.
     */
    private boolean mShowPayConfirmMessage = true;

    private ManageHandler mHandler;
    private Thread mThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_dialog);
        setFinishOnTouchOutside(false);

        // The handler is bound to the main looper, so messages from the poll thread are handled on
        // the UI thread. initView runs before the extras are read, so the shared Global_vars is
        // set first.
        mHandler = new ManageHandler(getMainLooper(), this);
        initView();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(BUNDLE_KEY_WAIT_CASH_PAYMENT)) {
                mWaitForCashPayment = extras.getBoolean(BUNDLE_KEY_WAIT_CASH_PAYMENT);
            }

            String currency = "";
            if (extras.containsKey(BUNDLE_KEY_CUR)) {
                currency = extras.getString(BUNDLE_KEY_CUR);
            }

            if (extras.containsKey(BUNDLE_KEY_SUM)) {
                String orderSum = extras.getString(BUNDLE_KEY_SUM);
                if (orderSum != null && !orderSum.isEmpty()){
                    // Example: "1234.5" becomes "1234.50" in an English locale, then "1234,50",
                    // which splits into the whole part and the decimals; non-numeric input throws
                    // here.
                    String formatSum = String.format(Locale.getDefault(), "%.2f", Float.parseFloat(orderSum));
                    String[] split = formatSum.replace(".", ",").split(",");
                    String convertPayment = String.format(Locale.getDefault(),
                            "<big>%s</big>,<small>%s</small>&nbsp<small><small>%s</small></small>", split[0], split[1], currency);

                    TextView sumPayment = findViewById(R.id.sum_payment);
                    sumPayment.setText(Html.fromHtml(convertPayment), TextView.BufferType.SPANNABLE);
                }
            }

            LinearLayout qrCodeLayout = findViewById(R.id.qrcode_layout);
            if (extras.containsKey(BUNDLE_KEY_SMS_VISIBLE)) {
                boolean enabled = extras.getBoolean(BUNDLE_KEY_SMS_VISIBLE);
                // Without this extra, both views keep their layout visibility.
                findViewById(R.id.pay_by_sms).setVisibility(enabled ? View.VISIBLE : View.GONE);
                findViewById(R.id.phone).setVisibility(enabled ? View.VISIBLE : View.GONE);
            }

            if (extras.containsKey(BUNDLE_KEY_URL)) {
                String orderUrl = extras.getString(BUNDLE_KEY_URL);
                if (orderUrl != null && !orderUrl.isEmpty()) {
                    setQRCode(orderUrl);
                } else {
                    // An empty URL hides the QR area and drops the dialog's minimum height, so the
                    // dialog shrinks to fit.
                    qrCodeLayout.setVisibility(View.GONE);
                    findViewById(R.id.LL_Dialog).setMinimumHeight(0);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null){
            if (savedInstanceState.containsKey("ENABLED_SMS_BUTTON")){
                mEnabledSMSButton = savedInstanceState.getBoolean("ENABLED_SMS_BUTTON");
                findViewById(R.id.pay_by_sms).setEnabled(mEnabledSMSButton);
                findViewById(R.id.phone).setEnabled(mEnabledSMSButton);
            }

            if (savedInstanceState.containsKey("NEED_ANSWER_FROM_SERVER")){
                mWaitForCashPayment = savedInstanceState.getBoolean("NEED_ANSWER_FROM_SERVER");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("ENABLED_SMS_BUTTON", mEnabledSMSButton);
        outState.putBoolean("NEED_ANSWER_FROM_SERVER", mWaitForCashPayment);
    }

    private void setQRCode(String qrCode) {
        if (qrCode == null || qrCode.isEmpty()) return;

        // Encodes the URL as a 400 by 400 pixel PNG QR bitmap. If no bitmap comes back, the image
        // view is left as it is.
        Bitmap bitmap = QRCode.from(qrCode).to(ImageType.PNG).withSize(400, 400).bitmap();
        if (bitmap == null) return;

        ImageView imageView = findViewById(R.id.qrcode);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new poll thread is created on each start. mLoopFlag is set before start, so the loop's
        // first check passes.
        mThread = new Thread(getCheckPaymentStatus(OrderActivity.gv));
        mLoopFlag = true;
        mThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag ends the loop, and the interrupt cuts the current one-second sleep
        // short.
        mLoopFlag = false;
        if (mThread != null) {
            if (!mThread.isInterrupted()) mThread.interrupt();
        }
    }

    private void initView() {
        OrderActivity.gv = (Global_vars) getApplicationContext();
        Button payByCashButton = findViewById(R.id.pay_by_cash);
        // The cash button is hidden when isOnlyVisa is true.
        payByCashButton.setVisibility(OrderActivity.gv.isOnlyVisa() ? View.GONE : View.VISIBLE);
        payByCashButton.setOnClickListener(this);
        findViewById(R.id.pay_by_sms).setOnClickListener(this);
        setMakeBeautiful(OrderActivity.gv);
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog only once polling has stopped; while waiting, it shows a toast
        // instead.
        if (mLoopFlag) {
            Toast.makeText(this, R.string.pay_waiting, Toast.LENGTH_LONG).show();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        mLoopFlag = false;
        if (mThread != null) {
            if (!mThread.isInterrupted()) mThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_by_cash: {
                getAlertQuestion(R.string.payment_by_cash, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing cash disables SMS and suppresses the paid confirmation that
                        // setFinish would otherwise show.
                        mEnabledSMSButton = false;
                        mShowPayConfirmMessage = false;
                        findViewById(R.id.pay_by_sms).setEnabled(mEnabledSMSButton);
                        OrderActivity.gv.setPaymentQueryParameter(Global_vars.Payment.CASH);
                        // When no cash confirmation is awaited, the order is marked paid right
                        // away; otherwise the status is left as it is.
                        if (!mWaitForCashPayment) {
                            OrderActivity.gv.setPaymentStatus(Global_vars.Pay.PAID);
                        }
                        finish();
                    }
                });
                break;
            }
            case R.id.pay_by_sms: {
                getAlertQuestion(R.string.payment_send_by_sms, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mShowPayConfirmMessage = true;
                        EditText phone = findViewById(R.id.phone);
                        String phoneString = phone.getText().toString();
                        // The phone text is passed as entered, even when it is empty.
                        OrderActivity.gv.setPaymentQueryParameter(Global_vars.Payment.SMSLINK, phoneString);
                        finish();
                    }
                });
                break;
            }
        }
    }

    private void getAlertQuestion(int stringId, DialogInterface.OnClickListener listener) {
        // Only the yes button runs the listener. No just dismisses the question, and the payment
        // dialog stays open.
        new AlertDialog.Builder(this)
                .setTitle(R.string.pay_waiting)
                .setMessage(stringId)
                .setPositiveButton(R.string.btn_yes, listener)
                .setNegativeButton(R.string.btn_no, null)
                .create()
                .show();
    }

    // polls once per second until the payment is no longer required, then notifies the handler
    private Runnable getCheckPaymentStatus(final Global_vars gv) {
        return new Runnable() {
            @Override
            public void run() {
                while (mLoopFlag) {
                    // Checked before the sleep, so a payment already done when the screen starts
                    // is picked up at once.
                    if (!gv.isNeedPayment()) {
                        mLoopFlag = false;
                        Message message = mHandler.obtainMessage(THREAD_MSG_CHECK_PAYMENT_STATUS);
                        message.sendToTarget();
                    }
                    try {
                        // An interrupt from onPause or onDestroy lands here, and the loop then
                        // exits because mLoopFlag was cleared before the interrupt.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    private void setFinish(boolean showConfirmMessage) {
        // The paid status is set before either path closes the dialog.
        OrderActivity.gv.setPaymentStatus(Global_vars.Pay.PAID);
        if (!showConfirmMessage) {
            finish();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.pay_waiting)
                .setMessage(R.string.pay_order_was_pay)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    private void setMakeBeautiful(Global_vars gv) {
        if (gv.getStyle_light() == 1) {
            findViewById(R.id.LL_Dialog).setBackgroundResource(R.drawable.background_white);
            int color = Color.parseColor("#282828");
            ((TextView) findViewById(R.id.title)).setTextColor(color);
            ((TextView) findViewById(R.id.sum_payment)).setTextColor(color);
        }
    }

    /**
     * Static, with a weak reference to the dialog, so pending messages do not keep a destroyed
     * dialog alive. Messages that arrive after the dialog is collected are ignored.
     */
    private static class ManageHandler extends Handler {
        private WeakReference<PaymentDialog> dialogRef;

        private ManageHandler(Looper looper, PaymentDialog dialog) {
            super(looper);
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PaymentDialog dialog = dialogRef.get();
            if (dialog == null) return;
            switch (msg.what) {
                case THREAD_MSG_CHECK_PAYMENT_STATUS: {
                    dialog.setFinish(dialog.mShowPayConfirmMessage);
                    break;
                }
            }
        }
    }
}
