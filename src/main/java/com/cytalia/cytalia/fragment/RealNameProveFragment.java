/*
 * Submits the user's real name and ID card number for identity verification. onCreateView reads
 * the token and user id from the default shared preferences. A button click builds a GET URL from
 * them and the two fields, then queues it. The message of every reply is shown, and status 1
 * closes the host activity.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证: real name and ID card number, sent with uid and app_token.
 */
public class RealNameProveFragment extends Fragment implements View.OnClickListener {
    private Toolbar mToolbar;
    private EditText et_RealName;
    private EditText et_IdCard;
    private Button btn_RealNameProve;
    /**
     * Null when no token is stored, in which case the query carries the text null.
     */
    private String mApp_Token;
    /**
     * 0 when no id is stored.
     */
    private int mUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_real_name_prove, container, false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mApp_Token = sharedPreferences.getString("com.cytalia.oldranch.currentAppToken", null);
        mUserId = sharedPreferences.getInt("com.cytalia.oldranch.currentId", 0);
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("实名认证");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        et_RealName = (EditText) v.findViewById(R.id.et_RealName);
        et_IdCard = (EditText) v.findViewById(R.id.et_IdCard);
        btn_RealNameProve = (Button) v.findViewById(R.id.btn_RealNameProve);
        btn_RealNameProve.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Both fields are sent as typed, with no local check; Uri.encode keeps spaces and
        // non-ASCII characters in the name valid inside the query, so a space becomes %20.
        StringBuilder builder = new StringBuilder(Default.REAL_NAME_PROVE)
                .append("?uid=").append(mUserId)
                .append("&app_token=").append(mApp_Token)
                .append("&real_name=").append(Uri.encode(et_RealName.getText().toString()))
                .append("&idcard=").append(Uri.encode(et_IdCard.getText().toString()));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogUtil.d("response", jsonObject.toString());
                            // Shown before the status check, so both success and failure messages
                            // reach the user.
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            if (jsonObject.getInt("status") == 1) {
                                // finish() closes the whole host activity, not just this fragment.
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new CommonErrorListener(getActivity()));
        RequestQueueBuilder.getInstance(getActivity()).build().add(request);
    }
}
