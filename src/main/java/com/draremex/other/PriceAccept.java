/*
 * Shows PriceDialog for a result when price acceptance is on, and passes a returned NEW_PRICE
 * double to the listener; when it is off, onComplete is called at once. The activity must pass
 * onActivityResult to onResult with the request code used to start the dialog.
 */
package com.draremex.other;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.draremex.client.PriceDialog;

public class PriceAccept extends ContextWrapper {
    private Activity mActivity;
    private OnPriceListener mListener;
    /**
     * -1 means no request has been started, and onResult ignores results until a code is set.
     */
    private int mCode = -1;

    /**
     * Keeps the activity so startPriceAcceptForResult can launch the dialog later.
     */
    public PriceAccept(Activity base) {
        super(base.getBaseContext());
        mActivity = base;
    }

    /**
     * Starts at once; this constructor does not store the activity, so startPriceAcceptForResult
     * needs an instance built with the other constructor.
     */
    public PriceAccept(@NonNull Activity base, boolean isPriceAcceptAvailable, OnPriceListener listener, int code) {
        super(base.getBaseContext());
        mListener = listener;
        mCode = code;
        if (isPriceAcceptAvailable) {
            base.startActivityForResult(new Intent(getBaseContext(), PriceDialog.class), mCode);
        } else {
            listener.onComplete();
        }
    }

    public void startPriceAcceptForResult(boolean isPriceAcceptAvailable, OnPriceListener listener, int code) {
        mListener = listener;
        mCode = code;
        if (isPriceAcceptAvailable) {
            mActivity.startActivityForResult(new Intent(getBaseContext(), PriceDialog.class), mCode);
        } else {
            listener.onComplete();
        }
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = null;
            if (data != null) {
                extras = data.getExtras();
            }

            // onComplete is called only when a price comes back; a cancelled dialog or a missing
            // extra calls neither listener method.
            if (mCode != -1 && requestCode == mCode && extras != null && extras.get("NEW_PRICE") != null) {
                double newPrice = extras.getDouble("NEW_PRICE");
                mListener.onNewPrice(newPrice);
                mListener.onComplete();
            }
        }
    }

    public interface OnPriceListener {
        void onNewPrice(double newPrice);

        void onComplete();
    }
}
