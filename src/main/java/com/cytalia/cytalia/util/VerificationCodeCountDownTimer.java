package com.cytalia.cytalia.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on the "get code" button ("30秒后重新获取") and keeps it unclickable meanwhile;
 * onFinish restores the button's own text and makes it clickable again.
 */
public class VerificationCodeCountDownTimer extends CountDownTimer {
    private Button mButton;
    private CharSequence mText;

    public VerificationCodeCountDownTimer(Context context, Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mButton = button;
        mText = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setClickable(false);
        mButton.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        mButton.setText(mText);
        mButton.setClickable(true);
    }
}
