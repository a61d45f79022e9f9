/*
 * Yes/no prompt fragment that inflates its own layout, sizes the text from the app-wide text size
 * setting and passes button taps to the hosting activity through OnDialogAcceptCallback. onAttach
 * must run before onCreateDialog because it sets the Global_vars reference and the inflater used
 * there. The dialog closes only if the callback dismisses the fragment it is given.
 */
package com.draremex.other.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.draremex.data.Global_vars;

import driver.grand.R;

public class DialogAccept extends DialogFragment implements View.OnClickListener {


    public static final String TAG = "DialogAccept";
    private LayoutInflater mLayoutInflater;
    private OnDialogAcceptCallback mCallback;
    private String mMessage;
    private Global_vars gv;

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager == null)
            return;
        if ((DialogAccept) manager.findFragmentByTag(tag) == null)
            super.show(manager, tag);
    }

    /**
     * Arguments start as an empty bundle, so init finds no "MSG" key and mMessage stays null
     * unless a caller adds one.
     */
    public static DialogAccept newInstance() {
        Bundle args = new Bundle();
        DialogAccept fragment = new DialogAccept();
        fragment.setArguments(args);
        return fragment;
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("MSG"))
            mMessage = bundle.getString("MSG");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        gv = (Global_vars) context.getApplicationContext();
        mLayoutInflater = LayoutInflater.from(context);
        try {
            mCallback = (OnDialogAcceptCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnDialogAcceptCallback");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        init();

        View view = mLayoutInflater.inflate(R.layout.client_in_message, null);

        TextView text_view = view.findViewById(R.id.text_client_in_message);
        // The comment text is 20% of the global size and the buttons 14%, computed in float: a
        // setting of 100 gives 20sp and 14sp.
        float textSize = (float) gv.getTextSize() * 20 / 100;
        text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        Button btn_yes = view.findViewById(R.id.btn_yes);
        btn_yes.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) gv.getTextSize() * 14 / 100);
        Button btn_no = view.findViewById(R.id.btn_no);
        btn_no.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) gv.getTextSize() * 14 / 100);
        btn_yes.setOnClickListener(this);
        btn_no.setOnClickListener(this);

        // The builder adds no buttons of its own; the layout's yes/no buttons handle all input
        // through onClick.
        return new AlertDialog.Builder(getContext())
                .setView(view)
                .create();
    }

    @Override
    public void onClick(View view) {
        // Taps on other view ids are ignored; only the yes button passes the application-wide
        // Global_vars to the callback.
        switch (view.getId()) {
            case R.id.btn_yes:
                if (mCallback != null)
                    mCallback.onAccept(this, gv);
                break;
            case R.id.btn_no:
                if (mCallback != null)
                    mCallback.onReject(this);
                break;
        }
    }
}
