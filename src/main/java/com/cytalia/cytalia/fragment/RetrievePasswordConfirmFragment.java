/*
 * Second step of password retrieval: it shows the phone number passed in its arguments, lets the
 * user ask for a new code and checks the typed code against the server. onCreateView reads the
 * phone, gets the shared Volley queue, then binds widgets, listeners and data in that order. The
 * resend button's 30-second countdown starts as soon as the view is built. A successful check
 * replaces this screen with FindChangePasswordFragment, carrying the server's app_token and the
 * phone. Only the check request is tagged with this fragment, which is what onDestroy cancels.
 */
package com.cytalia.cytalia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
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
import com.cytalia.cytalia.util.NetworkUtils;
import com.cytalia.cytalia.util.VerificationCodeCountDownTimer;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordConfirmFragment extends Fragment implements View.OnClickListener {
    private Toolbar mToolbar;
    private TextView mPhoneTv;
    private EditText mVerificationCodeEditTv;
    /**
     * Holds only the code field; it is passed to EditTextWatcher together with the clean and next
     * buttons.
     */
    private EditText[] mEditTvs;
    private Button mObtainBtn;
    private ImageButton mCleanCodeImgBtn;
    private Button mNextBtn;

    //接受的数据
    private String mPhone;

    //验证码计时器
    private VerificationCodeCountDownTimer mObtainCodeTimer;

    //网络请求队列
    private RequestQueue mRequestQueue;
    //网络请求对象
    private JsonObjectRequest mSendCodeRequest;
    private JsonObjectRequest mCheckPhoneRequest;
    /**
     * Shared by the resend and check requests; it is created in initData, before any click can
     * build a request.
     */
    private Response.ErrorListener mErrorListener;
    private JsonObjectRequest mCheckCodeRequest;

    //Fragment管理者
    private FragmentManager mFragmentManager;

    //数据传输
    public static final String Bundle_Phone = "bundle_phone";
    /**
     * Key under which the app_token from a successful check is handed to
     * FindChangePasswordFragment.
     */
    public static final String Code_Token = "code_Token";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_retrieve_password_confirm, container, false);
        // getArguments() is null when the fragment was created without a Bundle, and this line
        // would then throw, so callers must always set arguments holding the phone.
        mPhone = getArguments().getString(Bundle_Phone);
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        mFragmentManager = getActivity().getSupportFragmentManager();
        // initView must run first, because initEvent and initData use the widgets it binds.
        initView(v);
        initEvent();
        initData();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every queued request tagged with this fragment, which here is the code check set
        // up in checkCodeIsSame.
        mRequestQueue.cancelAll(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow pops the back stack and returns to the phone-entry screen; true
        // is returned for any item, so every selection counts as handled.
        switch (item.getItemId()){
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
        return true;
    }

    private void initView(View v){
        // Needed so that onOptionsItemSelected receives the Up arrow (android.R.id.home).
        setHasOptionsMenu(true);
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("找回密码");
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPhoneTv = (TextView) v.findViewById(R.id.tv_phone);
        mVerificationCodeEditTv = (EditText) v.findViewById(R.id.edit_verification_code);
        mEditTvs = new EditText[]{mVerificationCodeEditTv};
        mObtainBtn = (Button) v.findViewById(R.id.btn_obtain_code);
        mNextBtn = (Button) v.findViewById(R.id.btn_next);
        mCleanCodeImgBtn = (ImageButton) v.findViewById(R.id.imgbtn_clean_code);
    }

    private void initEvent(){
        mObtainBtn.setOnClickListener(this);
        mCleanCodeImgBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mVerificationCodeEditTv.addTextChangedListener(new EditTextWatcher(mCleanCodeImgBtn,mEditTvs,mNextBtn));
    }

    private void initData() {
        //初始化验证码计时器并启动
        mObtainCodeTimer = new VerificationCodeCountDownTimer(getActivity(), mObtainBtn, 30 * 1000, 1000);
        mObtainCodeTimer.start();
        mPhoneTv.setText(mPhone);

        mErrorListener = new CommonErrorListener(getActivity());
    }

    private void checkCodeIsSame() {
        // For phone 13800000000 and code 1234 this builds base?cellphone=13800000000&code=1234;
        // both values are appended without URL encoding.
        StringBuilder checkCodeUrl = new StringBuilder(Default.retrievePasswordCheckCodeUrl)
                .append("?cellphone=").append(mPhone)
                .append("&code=").append(mVerificationCodeEditTv.getText().toString());
        LogUtil.d("response", Default.retrievePasswordCheckCodeUrl);
        mCheckCodeRequest = new JsonObjectRequest(Request.Method.GET, checkCodeUrl.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    LogUtil.d("response", "status=" + jsonObject.optInt("status"));
                    // getInt and getString throw if status or message is missing, and that reply
                    // lands in the catch with no toast. A refusal carries no app_token, so it is
                    // read with optString.
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    String app_token = jsonObject.optString("app_token");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    // Status 1 means the code was accepted; any other status only shows the
                    // server's message.
                    if (status == 1) {
                        FindChangePasswordFragment fragment = new FindChangePasswordFragment();
                        Bundle b = new Bundle();
                        b.putString(Code_Token, app_token);
                        b.putString(Bundle_Phone, mPhone);
                        fragment.setArguments(b);
                        // Swaps this screen out of fragment_container and adds it to the back
                        // stack under the class's simple name, so Back returns to code entry.
                        mFragmentManager.beginTransaction()
                                .replace(R.id.fragment_container, fragment)
                                .addToBackStack(fragment.getClass().getSimpleName())
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .commit();
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, mErrorListener);
        // The tag is what lets cancelAll(this) in onDestroy drop this request.
        mCheckCodeRequest.setTag(this);
        mRequestQueue.add(mCheckCodeRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgbtn_clean_code:
                mVerificationCodeEditTv.setText("");
                break;
            case R.id.btn_obtain_code:
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // The button is made unclickable and the timer restarted before the request is
                    // sent. The request has no success listener, so any reply is ignored and only
                    // failures reach mErrorListener.
                    mObtainBtn.setClickable(false);
                    mObtainCodeTimer.start();
                    mSendCodeRequest = new JsonObjectRequest(Request.Method.GET, new StringBuilder(Default.retrievePasswordUrl)
                            .append("?cellphone=").append(mPhone).toString(), null, null, mErrorListener);
                    mRequestQueue.add(mSendCodeRequest);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.network_is_not_connected), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_next:
                // Only emptiness is checked here; the code's length and format are left to the
                // server.
                if (mVerificationCodeEditTv.getText().toString().length() > 0) {

                    checkCodeIsSame();

                } else {
                    Toast.makeText(getActivity(), "请填写正确的验证码", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
