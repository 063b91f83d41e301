/*
 * First step of password retrieval: the user types a phone number and taps Next. The click checks
 * connectivity, then the number's format with StringUtils.isPhone, and then sends a GET with the
 * number as the cellphone query parameter. If the reply has resultCode 2,
 * RetrievePasswordConfirmFragment is pushed with the phone in its arguments. If it has 1, the
 * server's message is shown. The Up arrow is turned on here, but no onOptionsItemSelected is
 * defined in this class.
 */
package com.cytalia.cytalia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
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
import com.cytalia.cytalia.util.NetworkUtils;
import com.cytalia.cytalia.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordFragment extends Fragment implements View.OnClickListener {
    private Toolbar mToolbar;

    private FragmentManager mFragmentManager;

    private EditText mPhoneEditTv;
    private ImageButton mCleanPhoneImgBtn;
    private Button mNextBtn;
    /**
     * Holds only the phone field; it is handed to EditTextWatcher along with the clean and next
     * buttons.
     */
    private EditText[] mEditTvs;

    //网络请求队列
    private RequestQueue mRequestQueue;

    //数据传输
    public static final String BUNDLE_PHONE = "bundle_phone";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_retrieve_password, container, false);
        mFragmentManager = getActivity().getSupportFragmentManager();
        // Obtained before initView and initEvent, so the queue exists before any click can add a
        // request.
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        initView(v);
        initEvent();
        return v;
    }

    private void initView(View v) {
        // Lets this fragment's options callbacks run, so the Up arrow set below can reach one.
        setHasOptionsMenu(true);
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("找回密码");
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPhoneEditTv = (EditText) v.findViewById(R.id.et_newPassWords);
        mEditTvs = new EditText[]{mPhoneEditTv};
        mCleanPhoneImgBtn = (ImageButton) v.findViewById(R.id.imgbtn_clean_phone);
        mNextBtn = (Button) v.findViewById(R.id.btn_next);
    }

    private void initEvent() {
        mPhoneEditTv.addTextChangedListener(new EditTextWatcher(mCleanPhoneImgBtn,mEditTvs,mNextBtn));

        mCleanPhoneImgBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgbtn_clean_phone:
                mPhoneEditTv.setText("");
                break;
            case R.id.btn_next:
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // Captured as final when the click happens, so the listener passes on the
                    // number that was sent, even if the field changes before the reply arrives.
                    final String phone = mPhoneEditTv.getText().toString();
                    Response.ErrorListener errorListener = new CommonErrorListener(getActivity());
                    Response.Listener<JSONObject> checkListener = new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // getInt and getString throw when a key is missing; such a reply
                                // ends in the catch block without a toast or navigation.
                                int resultCode = jsonObject.getInt("resultCode");
                                String message = jsonObject.getString("message");
                                LogUtil.d("response", "" + resultCode);
                                LogUtil.d("response", message);
                                // resultCode 2 moves on to code entry; 1 shows the server's
                                // message; any other value is only logged.
                                if (resultCode == 2) {
                                    RetrievePasswordConfirmFragment fragment = new RetrievePasswordConfirmFragment();
                                    Bundle b = new Bundle();
                                    b.putString(BUNDLE_PHONE, phone);
                                    fragment.setArguments(b);
                                    // Replaces this screen in fragment_container and adds it to
                                    // the back stack, so popping the stack on the next screen
                                    // returns here.
                                    mFragmentManager.beginTransaction()
                                            .replace(R.id.fragment_container, fragment)
                                            .addToBackStack(fragment.getClass().getSimpleName())
                                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                            .commit();
                                } else if (resultCode == 1) {
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                }
                                LogUtil.d(getActivity(), jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // The format check runs after the listeners are built, but they are only used
                    // when the number passes; a failing number never reaches the network.
                    if (StringUtils.isPhone(phone)) {
                        StringBuilder checkPhoneUrl = new StringBuilder(Default.retrievePasswordUrl)
                                .append("?cellphone=").append(phone);
                        // For input 13800000000 the URL becomes
                        // retrievePasswordUrl?cellphone=13800000000, with no encoding.
                        JsonObjectRequest checkPhoneRequest = new JsonObjectRequest(
                                Request.Method.GET, checkPhoneUrl.toString(), null, checkListener
                                , errorListener);
                        mRequestQueue.add(checkPhoneRequest);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.not_phone)
                                , Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.network_is_not_connected)
                            , Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
