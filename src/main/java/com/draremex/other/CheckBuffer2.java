/*
 * Waits in the background until pending take-order and leave-order requests and any payment are
 * done, then sets the application work state to 0 and notifies the listener. The constructor
 * starts the task at once. onStart runs before polling and onFinal after it, both on the main
 * thread.
 */
package com.draremex.other;

import android.os.AsyncTask;

import com.draremex.data.Global_vars;

import java.util.concurrent.TimeUnit;

public class CheckBuffer2 {
    public CheckBuffer2(Global_vars mGlobal_vars, OnBuffersListener listener) {
        new AsyncCheck(listener).execute(mGlobal_vars);
    }

    private static class AsyncCheck extends AsyncTask<Global_vars, Void, Global_vars> {

        private OnBuffersListener mListener;

        AsyncCheck(OnBuffersListener listener) {
            this.mListener = listener;
        }

        @Override
        protected Global_vars doInBackground(Global_vars... params) {
            // Polls once a second with no time limit; an interrupt is only logged, and polling
            // goes on.
            while (params[0].getURL_take_order_list()[0] != null || params[0].getURL_left_order()[0] != null || params[0].isNeedPayment()) {
                try {
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return params[0];
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.onStart();
            }
        }

        @Override
        protected void onPostExecute(Global_vars result_global_vars) {
            super.onPostExecute(result_global_vars);
            // The state is reset before onFinal, so the listener already sees it as 0.
            result_global_vars.setWork_application(0);
            if (mListener != null) {
                mListener.onFinal();
            }
        }
    }

    public interface OnBuffersListener {
        void onStart();

        void onFinal();
    }

}
