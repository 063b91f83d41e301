/*
 * Binds a phone number to the signed-in account through three server calls in a chain: send an SMS
 * code, check the code, then bind. onCreateView reads the app token and user id from the default
 * SharedPreferences, initView finds the views and builds a 30-second countdown for the code
 * button, and initEvent attaches the click listeners and text watchers. The code button checks the
 * number format, starts the countdown and calls getCode. The bind button calls codeIsOk, and a
 * status of 1 in its reply leads to bindingTel, whose status of 1 closes the hosting activity.
 * Every request is tagged with the fragment so onDestroy can cancel the pending ones.
 */
package com.cytalia.cytalia.fragment;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.EditTextWatcher;
import com.cytalia.cytalia.util.LogUtil;
import com.cytalia.cytalia.util.StringUtils;
import com.cytalia.cytalia.util.VerificationCodeCountDownTimer;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingPhoneFragment extends Fragment implements View.OnClickListener {
    private Toolbar toolbar;
    private EditText et_BindingTel;
    private String app_Token;
    private int userId;
    private EditText edit_verification_code;
    private Button btn_obtain_code;
    private RequestQueue mRequestQueue;
    private VerificationCodeCountDownTimer mObtainCodeTimer;
    private Button bt_BindingPhone;
    private View rootView;
    private ImageButton imgbtn_clean_phone;
    private ImageButton imgbtn_clean_code;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items others added, so only menu_noselect is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_noselect, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing token stays null and a missing user id becomes 0; only bindingTel sends them.
        app_Token = sharedPreferences.getString("com.cytalia.oldranch.currentAppToken", null);
        userId = sharedPreferences.getInt("com.cytalia.oldranch.currentId", 0);
        // The inflated view is kept across view recreation, while initView and initEvent still run
        // on each onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_binding_phone, container, false);
        }
        initView(rootView);
        // initEvent must come after initView, since it uses the view fields that initView assigns.
        initEvent();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels getCode, codeIsOk and bindingTel requests still pending, so none of their
        // listeners run after the fragment is destroyed.
        mRequestQueue.cancelAll(this);
    }

    private void initEvent() {
        imgbtn_clean_phone.setOnClickListener(this);
        imgbtn_clean_code.setOnClickListener(this);
        btn_obtain_code.setOnClickListener(this);
        bt_BindingPhone.setOnClickListener(this);

        // Both watchers track the same two fields and the bind button, and each is given its own
        // field's clear button.
        EditTextWatcher phoneWatcher = new EditTextWatcher(imgbtn_clean_phone, new EditText[]{et_BindingTel, edit_verification_code}, bt_BindingPhone);
        EditTextWatcher codeWatcher = new EditTextWatcher(imgbtn_clean_code, new EditText[]{et_BindingTel, edit_verification_code}, bt_BindingPhone);
        et_BindingTel.addTextChangedListener(phoneWatcher);
        edit_verification_code.addTextChangedListener(codeWatcher);

    }

    private void initView(View view) {
        setHasOptionsMenu(true);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("绑定手机");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        et_BindingTel = (EditText) view.findViewById(R.id.et_BindingTel);
        edit_verification_code = (EditText) view.findViewById(R.id.edit_verification_code);
        imgbtn_clean_phone = (ImageButton) view.findViewById(R.id.imgbtn_clean_phone);
        imgbtn_clean_code = (ImageButton) view.findViewById(R.id.imgbtn_clean_code);
        btn_obtain_code = (Button) view.findViewById(R.id.btn_obtain_code);
        // 30000 ms total with 1000 ms ticks gives 30 one-second steps; the timer is given the code
        // button it counts on.
        mObtainCodeTimer = new VerificationCodeCountDownTimer(getActivity(), btn_obtain_code, 30000L, 1000L);
        bt_BindingPhone = (Button) view.findViewById(R.id.bt_BindingPhone);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read before the switch, so each case sees the text as it was at the tap.
        String telNumber = et_BindingTel.getText().toString();
        String yanZhengMa = edit_verification_code.getText().toString();
        switch (v.getId()) {
            case R.id.imgbtn_clean_phone:
                // setText("") goes through the field's text watcher like typed input.
                et_BindingTel.setText("");
                break;
            case R.id.imgbtn_clean_code:
                edit_verification_code.setText("");
                break;
            case R.id.btn_obtain_code:
                // The countdown starts only once the number passes the format check and a code is
                // requested.
                boolean isPhone = StringUtils.isPhone(telNumber);
                if (isPhone) {
                    mObtainCodeTimer.start();
                    getCode(telNumber);
                } else {
                    Toast.makeText(getActivity(), "确认输入的号码格式", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bt_BindingPhone:
                // No local format check happens here; the code check is done entirely by the
                // server through codeIsOk.
                codeIsOk(telNumber, yanZhengMa);
                break;
        }
    }

    /**
     * Only the number is sent, with no token or user id; for example "+86 138" is encoded as
     * %2B86%20138.
     */
    private void getCode(String telNumber) {
        StringBuilder sb = new StringBuilder(Default.sendCodeUrl)
                .append("?cellphone=")
                .append(Uri.encode(telNumber));
        // Both statuses show the server's message; a reply missing "status" or "message" only
        // prints a stack trace.
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, sb.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LogUtil.d("response", response.toString());
                            int status = response.getInt("status");
                            String message = response.getString("message");
                            if (status == 1) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new CommonErrorListener(getActivity()));
        jor.setTag(this);
        mRequestQueue.add(jor);
    }

    /**
     * telNumber is final because the response listener captures it for the later bindingTel call.
     */
    private void codeIsOk(final String telNumber, String yanZhengMa) {
        StringBuilder sb = new StringBuilder(Default.checkCodeUrl)
                .append("?cellphone=")
                .append(Uri.encode(telNumber))
                .append("&code=")
                .append(Uri.encode(yanZhengMa));
        // A non-1 status stops the chain and shows the message; a JSONException stops it without
        // showing anything.
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, sb.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LogUtil.d("response", response.toString());
                            int status = response.getInt("status");
                            String message = response.getString("message");
                            if (status == 1) {
                                // The number checked is the one bound, even if the field was
                                // edited after the tap.
                                bindingTel(telNumber);
                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new CommonErrorListener(getActivity()));
        jor.setTag(this);
        mRequestQueue.add(jor);
    }

    /**
     * Unlike the two code requests, this one carries the token and user id to identify the
     * account.
     */
    private void bindingTel(String telNumber) {

        StringBuilder sb = new StringBuilder(Default.mBindingPhone)
                .append("?cellphone=")
                .append(Uri.encode(telNumber))
                .append("&app_token=")
                .append(app_Token)
                .append("&uid=")
                .append(userId);
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, sb.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LogUtil.d("response", response.toString());
                            int status = response.getInt("status");
                            String message = response.getString("message");
                            if (status == 1) {
                                // On success the hosting activity is finished and the server's
                                // message is shown.
                                getActivity().finish();
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new CommonErrorListener(getActivity()));
        // Tagged like the other requests so a bind still pending at destroy time is cancelled.
        jor.setTag(this);
        mRequestQueue.add(jor);
    }
}
