/*
 * Lets the user set a new password after the phone has been verified, using the phone number and
 * token that the previous step put into this fragment's arguments. onCreateView reads both values
 * from the arguments, so the fragment must be created with an arguments bundle that holds them. A
 * click validates locally first, checking the format and then that both entries match, and only
 * when both pass does it build a GET URL and queue it. The reply's message is always shown, and
 * status 1 returns to LoginActivity.
 */
package com.cytalia.cytalia.fragment;

import android.content.Intent;
import android.net.Uri;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.LoginActivity;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.LogUtil;
import com.cytalia.cytalia.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Third step of password retrieval: the new password twice, sent with the phone and the token of
 * RetrievePasswordConfirmFragment; on success back to login.
 */
public class FindChangePasswordFragment extends Fragment implements View.OnClickListener {
    private Toolbar mToolbar;
    private EditText mNewPasswordEditTv;
    private EditText mConfirmPasswordEditTv;
    private Button mConfirmBtn;

    /**
     * Read once in onCreateView and appended to the request URL as they are, without encoding.
     */
    private String mPhone;
    private String mToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_find_change_password, container, false);
        mPhone = getArguments().getString(RetrievePasswordConfirmFragment.Bundle_Phone);
        mToken = getArguments().getString(RetrievePasswordConfirmFragment.Code_Token);
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("设置新密码");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mNewPasswordEditTv = (EditText) v.findViewById(R.id.et_newPassWords);
        mConfirmPasswordEditTv = (EditText) v.findViewById(R.id.edit_password_confirm);
        mConfirmBtn = (Button) v.findViewById(R.id.btn_confirm);
        mConfirmBtn.setOnClickListener(this);
        return v;
    }

    /**
     * Only the confirm button registers this listener, so the view id is not checked.
     */
    @Override
    public void onClick(View v) {
        String password = mNewPasswordEditTv.getText().toString();
        String repassword = mConfirmPasswordEditTv.getText().toString();
        // Format is checked before equality, so a badly formed password reports the format error
        // even when the two fields also differ.
        if (!StringUtils.isPassword(password)) {
            Toast.makeText(getActivity(), "密码格式不正确", Toast.LENGTH_SHORT).show();
        } else if (!password.equals(repassword)) {
            Toast.makeText(getActivity(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
        } else {
            // Only the two passwords go through Uri.encode, so characters such as & or + stay
            // inside their query values; for example a&b is sent as a%26b.
            StringBuilder url = new StringBuilder(Default.FIND_CHANGE_PASSWORD)
                    .append("?cellphone=").append(mPhone)
                    .append("&app_token=").append(mToken)
                    .append("&password=").append(Uri.encode(password))
                    .append("&repassword=").append(Uri.encode(repassword));
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                LogUtil.d("response", jsonObject.toString());
                                // The message is shown for every reply, success or not, before the
                                // status decides whether to leave the screen.
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                if (jsonObject.getInt("status") == 1) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    // FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an
                                    // existing LoginActivity in the task instead of adding another
                                    // one on top, and finish() closes the host activity as well.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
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
}
