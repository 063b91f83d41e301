/*
 * Builds an alert dialog whose title is the error text passed in the arguments under
 * BUNDLE_ERROR_MESSAGE. It has one confirm button wired to a caller-supplied listener, and it does
 * not close on a touch outside.
 */
package com.cytalia.cytalia.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {
    public static final String BUNDLE_ERROR_MESSAGE = "errorMessage";

    private String mMessage;
    private DialogInterface.OnClickListener mOnClickListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mMessage = getArguments().getString(BUNDLE_ERROR_MESSAGE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("确定", mOnClickListener);
        builder.setTitle(mMessage);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * onCreateDialog passes whatever listener is stored at that moment to the button, so set it
     * before the dialog is created; if none is set, the button gets null.
     */
    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}
