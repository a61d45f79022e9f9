/*
 * Callback through which a DialogFragment reports acceptance, along with the shared Global_vars,
 * or rejection.
 */
package com.draremex.other.dialogs;

import androidx.fragment.app.DialogFragment;

import com.draremex.data.Global_vars;

public interface OnDialogAcceptCallback {
    void onAccept(DialogFragment dialog, Global_vars gv);

    void onReject(DialogFragment dialog);
}
