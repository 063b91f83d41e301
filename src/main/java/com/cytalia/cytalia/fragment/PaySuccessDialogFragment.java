/*
 * Shows a result message, passed under ARGUMENTS_RESULT_INFO, in a centred text view with one
 * confirm button that forwards to the listener given through setOnClickListener.
 */
package com.cytalia.cytalia.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.TextView;

public class PaySuccessDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String ARGUMENTS_RESULT_INFO = "resultInfo";

    private onClickListener mOnClickListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String resultInfo = getArguments().getString(ARGUMENTS_RESULT_INFO);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        TextView contentTv = new TextView(getActivity());
        contentTv.setText(resultInfo);
        contentTv.setGravity(Gravity.CENTER);
        // Adds 48 pixels of space above and below the text.
        contentTv.setPadding(0, 48, 0, 48);
        builder.setView(contentTv);
        builder.setPositiveButton("确定", this);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // setOnClickListener must have been called before the user confirms, because the listener
        // is used here without a check.
        mOnClickListener.onClick();
    }

    public void setOnClickListener(onClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public interface onClickListener {
        void onClick();
    }
}
