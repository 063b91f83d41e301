/*
 * Sends a withdrawal request. It reads the user id, token and saved available balance from the
 * default SharedPreferences and the bank id from the host activity's intent, shows the balance,
 * and posts the amount and pay password when the button is tapped. The button is disabled while
 * the request is pending and enabled again on any reply or network error. Status 1 finishes the
 * activity. A link opens UserManagementActivity, and pending requests are cancelled in onDestroy.
 */
package com.cytalia.cytalia.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.UserManagementActivity;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.EditTextWatcher;
import com.cytalia.cytalia.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawFragment extends Fragment implements View.OnClickListener {

    private EditText et_WithDrawMoney, et_PayPassWord;
    private TextView tv_toSetPSW, tv_propertyTotal;
    private Button btn_withDraw;
    private Toolbar mToolbar;
    private int userID, bankID;
    private String appToken;
    private View rootView;
    private RequestQueue mRequestQueue;
    /**
     * The balance is kept as the stored string and shown verbatim in the header text.
     */
    private String canUseMoney;
    public static final String BANK_ID = "bank_id";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userID = mSharedPreferences.getInt("com.cytalia.oldranch.currentId", 0);
        appToken = mSharedPreferences.getString("com.cytalia.oldranch.currentAppToken", null);
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        canUseMoney = mSharedPreferences.getString("canUseMoney", null);
        // bankID is 0 when the intent has no such extra, and it is sent as is.
        bankID = getActivity().getIntent().getIntExtra(BANK_ID, 0);

        // The view is inflated once and reused for as long as this fragment instance lives;
        // initView still runs on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_withdraw, container, false);
        }

        initView(rootView);

        return rootView;
    }

    private void initView(View v) {
        // These casts require the host to be an AppCompatActivity, or they throw
        // ClassCastException.
        setHasOptionsMenu(true);
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("提现");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tv_propertyTotal = (TextView) v.findViewById(R.id.tv_propertyTotal);
        tv_propertyTotal.setText("账户可用金额：" + canUseMoney + "元");
        et_WithDrawMoney = (EditText) v.findViewById(R.id.et_WithDrawMoney);
        et_PayPassWord = (EditText) v.findViewById(R.id.et_PayPassWord);
        tv_toSetPSW = (TextView) v.findViewById(R.id.tv_toSetPSW);
        btn_withDraw = (Button) v.findViewById(R.id.btn_withDraw);

        setEvent();
    }

    private void setEvent() {
        // Both fields get a watcher over the same pair of fields and the same button, so typing in
        // either one hands both fields to EditTextWatcher.
        et_WithDrawMoney.addTextChangedListener(new EditTextWatcher(new Button(getActivity()), new EditText[]{et_PayPassWord, et_WithDrawMoney}, btn_withDraw));
        et_PayPassWord.addTextChangedListener(new EditTextWatcher(new Button(getActivity()), new EditText[]{et_PayPassWord, et_WithDrawMoney}, btn_withDraw));
        btn_withDraw.setOnClickListener(this);
        tv_toSetPSW.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_toSetPSW:

                Intent intent = new Intent(getActivity(), UserManagementActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_withDraw:

                withDraw();
                break;
        }
    }

    private void withDraw() {
        // money is used only for the log line in getParams; the amount sent is read again from the
        // field.
        final String money = et_WithDrawMoney.getText().toString();
        // No second withdrawal is sent while this one is pending.
        btn_withDraw.setEnabled(false);
        Response.ErrorListener errorListener = new CommonErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                btn_withDraw.setEnabled(true);
            }
        };
        StringRequest request = new StringRequest(Request.Method.POST, Default.WITHDRAW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The button is enabled again before parsing, so a parse or encoding failure does
                // not leave it disabled.
                btn_withDraw.setEnabled(true);
                try {
                    String res = new String(response.getBytes("utf-8"), "utf-8");
                    JSONObject jsonObject = new JSONObject(res);
                    LogUtil.d("response", jsonObject.toString());
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    // On status 1 the toast shows and the activity closes; any other status only
                    // shows the server message.
                    if (status == 1) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                Log.d("response", money);
                map.put("uid", userID + "");
                map.put("app_token", appToken);
                map.put("amount", et_WithDrawMoney.getText().toString());
                map.put("pwd", et_PayPassWord.getText().toString());
                map.put(BANK_ID, bankID + "");
                return map;
            }
        };
        // The fragment tag lets onDestroy cancel this request.
        request.setTag(this);
        mRequestQueue.add(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled Volley requests deliver no reply, so the listeners never touch a destroyed
        // fragment.
        mRequestQueue.cancelAll(this);
    }
}
