/*
 * Builds a titleless loading dialog holding one horizontal row: a spinner, then the message. The
 * dialog is returned unshown, so the caller shows and dismisses it.
 */
package com.cytalia.cytalia.util;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner and a message. Back closes it, a touch outside does not.
 */
public class RtxProgressDialog {
    private RtxProgressDialog() {
    }

    public static Dialog createLoadingDialog(Context context, String msg) {
        // Converts 16dp to pixels for the screen's density, for example 32 px at density 2.0. It
        // pads the row and separates the text from the spinner.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView tv = new TextView(context);
        tv.setText(msg);
        tv.setPadding(padding, 0, 0, 0);
        layout.addView(tv);

        Dialog dialog = new Dialog(context);
        // Has to come before setContentView, because Android refuses window features requested
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
