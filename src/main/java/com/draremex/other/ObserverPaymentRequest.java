package com.draremex.other;

import android.content.Context;
import android.os.AsyncTask;

import com.draremex.data.Global_vars;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Watches the payment of a closed order. Every poll of the dispatch server asks for the order's
 * payment state (&get_unpaid_order=<id>); the server answers with <unpaid_orders>: the order's
 * row while it is unpaid, "false" once it is settled. The listener hears the start, each new row
 * (null when nothing was due) and the end, all on the main thread.
 */
public class ObserverPaymentRequest {

    public ObserverPaymentRequest(Context context, Global_vars gv, String orderId, OnObservedChanges listener) {
        // Set before the task starts, so the first poll already asks for this order. A second
        // observer replaces the query.
        gv.setQueryForPaymentStatus("&get_unpaid_order=" + orderId);
        // Own thread: the wait may be long and must not hold up the app's other AsyncTasks
        new AsyncObserve(context, gv, orderId, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class AsyncObserve extends AsyncTask<Void, UnpaidModel, Void> {
        private final Context mContext;
        private final Global_vars mGlobal_vars;
        private final String mOrderId;
        private final OnObservedChanges mListener;

        AsyncObserve(Context context, Global_vars gv, String orderId, OnObservedChanges listener) {
            mContext = context;
            mGlobal_vars = gv;
            mOrderId = orderId;
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.onStart(mContext);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Polls once a second until the payment is no longer needed
            String[] reported = null;
            // The loop stops only when isNeedPayment turns false; until then it polls for ever.
            while (mGlobal_vars.isNeedPayment()) {
                String[] row = mGlobal_vars.getUnpaidOrder(mOrderId);
                // Empty answers are skipped, and a row equal to the last one reported is not sent
                // again.
                if (row.length > 0 && !Arrays.equals(row, reported)) {
                    reported = row;
                    publishProgress(new UnpaidModel(row));
                }
                try {
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    // An interrupt only cuts one wait short; the loop goes on.
                    e.printStackTrace();
                }
            }
            // The null goes out only when no row was ever reported. The listener hears either rows
            // or one null, then onFinal.
            if (reported == null) {
                publishProgress((UnpaidModel) null);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(UnpaidModel... models) {
            if (mListener != null) {
                // Each publish carries exactly one model, possibly null.
                mListener.onChanges(mContext, models[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mListener != null) {
                mListener.onFinal();
            }
        }
    }

    public interface OnObservedChanges {
        void onStart(Context context);

        /** model is the payment still due, or null when nothing is due. */
        void onChanges(Context context, UnpaidModel model);

        void onFinal();
    }

    // Row of <unpaid_orders>: id_order|sum|currency|payment url|t when the link may be sent by SMS
    public static class UnpaidModel {
        private final String mValue, mCurrency, mUrl;
        private final boolean mSMSAvailable;

        UnpaidModel(String[] row) {
            // Missing columns give "" and no SMS. row[0], the order id, is not kept.
            mValue = row.length > 1 ? row[1] : "";
            mCurrency = row.length > 2 ? row[2] : "";
            mUrl = row.length > 3 ? row[3] : "";
            mSMSAvailable = row.length > 4 && row[4].equals("t");
        }

        public String getValue() {
            return mValue;
        }

        public String getCurrency() {
            return mCurrency;
        }

        public String getUrl() {
            return mUrl;
        }

        public boolean isSMSAvailable() {
            return mSMSAvailable;
        }
    }
}
