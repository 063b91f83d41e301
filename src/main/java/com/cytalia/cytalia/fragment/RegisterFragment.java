/*
 * Registers a new account in three server calls: sending an SMS code, checking that code, then
 * creating the user. obtainCode validates the phone, starts a 30-second countdown on the button
 * and queues the code request, whose reply goes first to the phone-existence listener and then to
 * the code listener. The register button runs local checks on the username, the password, its
 * confirmation and the phone-existence listener before calling checkCode. A status 1 reply from
 * checkCode triggers addUser, and only a status 1 reply from addUser opens LoginActivity and
 * closes this screen. All three calls share one request queue and one error listener.
 */
package com.cytalia.cytalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.LoginActivity;
import com.cytalia.cytalia.common.CheckPhoneIsExistListener;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.ObtainCodeListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.LogUtil;
import com.cytalia.cytalia.util.NetworkUtils;
import com.cytalia.cytalia.util.StringUtils;
import com.cytalia.cytalia.util.VerificationCodeCountDownTimer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面: LoginFragment's register flow on a screen of its own (sendCodeUrl -> checkCodeUrl -> addUserUrl).
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {
    private Toolbar mToolbar;
    private EditText mPhoneEditTv;
    private EditText mCodeEditTv;
    private EditText mRegUsernameEditTv;
    private EditText mRegPasswordEditTv;
    private EditText mPasswordConfirmEditTv;
    private Button mObtainCodeBtn;
    private Button mRegisterBtn;

    /**
     * Built once in onCreateView and reused for every request this screen sends.
     */
    private RequestQueue mRequestQueue;
    private Response.ErrorListener mErrorListener;
    private VerificationCodeCountDownTimer mCodeCountDownTimer;
    private ObtainCodeListener mObtainCodeListener;
    private CheckPhoneIsExistListener mCheckPhoneListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        mErrorListener = new CommonErrorListener(getActivity());
        initView(v);
        // This must come after initView, because the timer and the code listener both take
        // mObtainCodeBtn; 30000 ms in 1000 ms steps makes a 30-second countdown.
        mCodeCountDownTimer = new VerificationCodeCountDownTimer(getActivity(), mObtainCodeBtn, 30000, 1000);
        mObtainCodeListener = new ObtainCodeListener(getActivity(), mCodeCountDownTimer, mObtainCodeBtn);
        mCheckPhoneListener = new CheckPhoneIsExistListener(getActivity());
        return v;
    }

    private void initView(View v) {
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("注册");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPhoneEditTv = (EditText) v.findViewById(R.id.et_newPassWords);
        mCodeEditTv = (EditText) v.findViewById(R.id.edit_verification_code);
        mRegUsernameEditTv = (EditText) v.findViewById(R.id.edit_register_username);
        mRegPasswordEditTv = (EditText) v.findViewById(R.id.edit_register_password);
        mPasswordConfirmEditTv = (EditText) v.findViewById(R.id.edit_password_confirm);
        mObtainCodeBtn = (Button) v.findViewById(R.id.btn_obtain_code);
        mRegisterBtn = (Button) v.findViewById(R.id.btn_register);
        mObtainCodeBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checked before either button's action runs, so neither button sends anything while the
        // device is offline.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "网络无连接,请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.btn_obtain_code:
                obtainCode();
                break;
            case R.id.btn_register:
                // Checks stop at the first failure, in this order: username, password format,
                // password match, then whether the phone is already registered; the code is
                // checked on the server only after all of them pass.
                if (!StringUtils.isUserName(mRegUsernameEditTv.getText().toString())) {
                    Toast.makeText(getActivity(), R.string.register_name_error, Toast.LENGTH_LONG).show();
                } else if (!StringUtils.isPassword(mRegPasswordEditTv.getText().toString())) {
                    Toast.makeText(getActivity(), R.string.register_password_error, Toast.LENGTH_LONG).show();
                } else if (!mRegPasswordEditTv.getText().toString().equals(mPasswordConfirmEditTv.getText().toString())) {
                    Toast.makeText(getActivity(), R.string.register_confirm_password_error, Toast.LENGTH_LONG).show();
                } else if (mCheckPhoneListener.check()) {
                    Toast.makeText(getActivity(), "该手机号已注册", Toast.LENGTH_SHORT).show();
                } else {
                    checkCode();
                }
                break;
        }
    }

    private void obtainCode() {
        String phone = mPhoneEditTv.getText().toString();
        if (!StringUtils.isPhone(phone)) {
            Toast.makeText(getActivity(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // ObtainCodeListener leaves a running countdown alone on success and resets it on failure.
        mCodeCountDownTimer.start();
        // setClickable(false) blocks repeat taps while the request and the countdown are under
        // way.
        mObtainCodeBtn.setClickable(false);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Both listeners get the same reply object, the existence listener first.
                mCheckPhoneListener.onResponse(jsonObject);
                mObtainCodeListener.onResponse(jsonObject);
            }
        };
        // The phone has already passed isPhone and is appended without encoding.
        mRequestQueue.add(new JsonObjectRequest(Request.Method.GET, Default.sendCodeUrl + "?cellphone=" + phone
                , null, listener, mErrorListener));
    }

    /**
     * Sends a POST with form parameters; Volley calls getParams only when it builds the request
     * body, so the field values are read at send time, not when this method runs.
     */
    private void checkCode() {
        StringRequest checkCodeRequest = new StringRequest(Request.Method.POST, Default.checkCodeUrl
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    // Only a code the server accepts leads to addUser, so the account is never
                    // created without a checked code.
                    if (json.getInt("status") == 1) {
                        addUser();
                    } else {
                        Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, mErrorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("code", mCodeEditTv.getText().toString());
                // The phone is read from the field again here, so if the field was edited after
                // the code was sent, the new number is what gets checked.
                map.put("cellphone", mPhoneEditTv.getText().toString());
                return map;
            }
        };
        mRequestQueue.add(checkCodeRequest);
    }

    private void addUser() {
        StringRequest confirmRequest = new StringRequest(Request.Method.POST, Default.addUserUrl
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    LogUtil.d(getActivity(), json.toString());
                    Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    // Success starts LoginActivity and finishes the host activity; any other
                    // status keeps the form open for another try, with the message already shown.
                    if (json.getInt("status") == 1) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, mErrorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("nickname", mRegUsernameEditTv.getText().toString());
                map.put("password", mRegPasswordEditTv.getText().toString());
                map.put("repassword", mPasswordConfirmEditTv.getText().toString());
                map.put("cellphone", mPhoneEditTv.getText().toString());
                return map;
            }
        };
        mRequestQueue.add(confirmRequest);
    }
}
