/*
 * Volley JSON listener for a verification-code request, paired with a countdown timer and the
 * button that asked for the code. A status other than 1 undoes the countdown, re-enables the
 * button and shows the server's message. Status 1 leaves the timer and the button untouched.
 */
package com.cytalia.cytalia.common;

import android.content.Context;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.cytalia.cytalia.util.LogUtil;
import com.cytalia.cytalia.util.VerificationCodeCountDownTimer;

import org.json.JSONException;
import org.json.JSONObject;

public class ObtainCodeListener implements Response.Listener<JSONObject>{
    private Context mContext;
    private VerificationCodeCountDownTimer mTimer;
    private Button  mObtainCodeBtn;

    public ObtainCodeListener(Context context, VerificationCodeCountDownTimer timer, Button btn) {
        this.mContext = context;
        this.mTimer = timer;
        this.mObtainCodeBtn = btn;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            LogUtil.d(mContext, "发送验证码：" + response.toString());
            int status = response.getInt("status");
            // message is read before the status test, so a response without it throws
            // JSONException and nothing is reset, even on failure.
            String message = response.getString("message");

            if (status != 1) {
                // Runs the timer's finish handling, then cancels it and makes the button clickable
                // so that another code can be requested.
                mTimer.onFinish();
                mTimer.cancel();
                mObtainCodeBtn.setClickable(true);
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
