/*
 * Shows the signed-in user's account page. It loads the profile from the server with the stored
 * token and user id, then fills in the name, the masked id number, the masked phone, the email and
 * the status badges, and sends each tap to the screen that changes that item. getData runs on
 * creation, on every resume and on pull-to-refresh, and onPause cancels its requests by the
 * fragment tag. Two flags from the reply are saved to the default SharedPreferences. A server
 * error with resultCode 12 opens a dialog whose button logs out.
 */
package com.cytalia.cytalia.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.BindingEmailActivity;
import com.cytalia.cytalia.activity.BindingPhoneActivity;
import com.cytalia.cytalia.activity.ChangeHeadIconActivity;
import com.cytalia.cytalia.activity.LoginActivity;
import com.cytalia.cytalia.activity.PayPasswordSettingActivity;
import com.cytalia.cytalia.activity.RealNameProveActivity;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.ui.CircleImageView;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.ImageLoaderUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManagementFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private TextView tv_UserName, tv_UserTrueName, tv_IdentityCardNumber, tv_phoneNumber, tv_Email;
    private CircleImageView mCircleHeadImage;
    private View mHeadImageLayout;
    private RelativeLayout rl_bangdingTel, rl_yangzhengEmail, rl_renzhengTrueName;
    private RelativeLayout mPayPasswordSettingLayout;
    private Button bt_exitLogIn;
    /**
     * headUrl is set by each successful getData and passed to the head icon screen; it stays null
     * until the first reply arrives.
     */
    private String headUrl, mApp_Token;
    /**
     * mApp_Token and mUserId are read once per view creation; every later getData reuses them.
     */
    private int mUserId;
    private RequestQueue requestQueue;
    public static final String HEADTAG = "headTag";
    private SwipeRefreshLayout swipe_RefreshManagement;
    private TextView tv_isBingdingPhone, tv_isBingdingEmail, tv_isRealName, tv_isSetPayPSW;
    private ProgressBar progressBar5;
    private LinearLayout ll_content;
    private Resources mResources;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_management, container, false);
        // The queue must exist before getData runs below, because getData enqueues on it.
        requestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mApp_Token = sharedPreferences.getString("com.cytalia.oldranch.currentAppToken", null);
        mUserId = sharedPreferences.getInt("com.cytalia.oldranch.currentId", 0);
        mResources = getActivity().getResources();
        initView(v);
        // onResume also calls getData after this, so the first display sends two requests; each
        // reply writes the same views.
        getData();
        // initEvent runs after initView because it needs the views already bound.
        initEvent();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume asks again, so a reply still due cannot reach a stopped or gone screen.
        requestQueue.cancelAll(this);
    }

    private void initView(View v) {
        ll_content = (LinearLayout) v.findViewById(R.id.ll_content);
        progressBar5 = (ProgressBar) v.findViewById(R.id.progressBar5);
        mCircleHeadImage = (CircleImageView) v.findViewById(R.id.CircleHeadImage);
        tv_UserName = (TextView) v.findViewById(R.id.tv_UserName);
        tv_UserTrueName = (TextView) v.findViewById(R.id.tv_UserTrueName);
        tv_IdentityCardNumber = (TextView) v.findViewById(R.id.tv_IdentityCardNumber);
        tv_phoneNumber = (TextView) v.findViewById(R.id.tv_phoneNumber);
        tv_Email = (TextView) v.findViewById(R.id.tv_Email);
        mHeadImageLayout = v.findViewById(R.id.ll_ChangeHeadIcon);
        rl_bangdingTel = (RelativeLayout) v.findViewById(R.id.rl_bangdingTel);
        rl_yangzhengEmail = (RelativeLayout) v.findViewById(R.id.rl_yangzhengEmail);
        rl_renzhengTrueName = (RelativeLayout) v.findViewById(R.id.rl_renzhengTrueName);
        mPayPasswordSettingLayout = (RelativeLayout) v.findViewById(R.id.layout_pay_password_setting);
        bt_exitLogIn = (Button) v.findViewById(R.id.bt_exitLogIn);
        swipe_RefreshManagement = (SwipeRefreshLayout) v.findViewById(R.id.swipe_RefreshManagement);
        swipe_RefreshManagement.setColorSchemeResources(R.color.MainButtonBackground);
        tv_isBingdingPhone = (TextView) v.findViewById(R.id.tv_isBingdingPhone);
        tv_isBingdingEmail = (TextView) v.findViewById(R.id.tv_isBingdingEmail);
        tv_isRealName = (TextView) v.findViewById(R.id.tv_isRealName);
        tv_isSetPayPSW = (TextView) v.findViewById(R.id.tv_isSetPayPSW);
    }

    private void initEvent() {
        mHeadImageLayout.setOnClickListener(this);
        rl_bangdingTel.setOnClickListener(this);
        rl_yangzhengEmail.setOnClickListener(this);
        rl_renzhengTrueName.setOnClickListener(this);
        mPayPasswordSettingLayout.setOnClickListener(this);
        bt_exitLogIn.setOnClickListener(this);
        swipe_RefreshManagement.setOnRefreshListener(this);
    }

    private void getData() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // With token abc and id 7 this builds mCountManager + "?app_token=abc&uid=7".
        StringBuilder stringBuilder = new StringBuilder(Default.mCountManager)
                .append("?app_token=").append(mApp_Token)
                .append("&uid=").append(mUserId);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, stringBuilder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("response", jsonObject.toString());
                try {
                    // A missing status or message throws JSONException, which is caught; the
                    // finally block still shows the content.
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    if (status == 1) {
                        // Every field is read with a strict getter, so a missing key stops filling
                        // the remaining views at that point.
                        JSONObject mJb = jsonObject.getJSONObject("base_data");
                        headUrl = mJb.getString("head_img");
                        ImageLoaderUtil.getImage(getActivity(), mCircleHeadImage, headUrl, R.drawable.ic_user_header, R.drawable.ic_user_header);
                        tv_UserName.setText(mJb.getString("user_name"));
                        tv_UserTrueName.setText(mJb.getString("real_name"));
                        // real_name holds a fixed placeholder text instead of a name when the user
                        // is unverified, and any other value counts as verified. The badge text
                        // written here is what onClick compares later.
                        if ("未实名认证".equals(mJb.getString("real_name"))) {
                            tv_isRealName.setText("未认证");
                        } else {
                            tv_isRealName.setText("已认证");
                        }
                        String idcard = mJb.getString("idcard");
                        // mask the middle of the id number
                        if (idcard.length() >= 12) {
                            // Keeps characters 0 to 7 and everything from index 12 on. An
                            // 18-character number becomes 8 + "****" + 6 = 18 characters.
                            idcard = idcard.substring(0, 8) + "****" + idcard.substring(12, idcard.length());
                            tv_IdentityCardNumber.setText(idcard);
                        } else {
                            tv_IdentityCardNumber.setText(idcard);
                        }
                        // phone also carries a placeholder text when none is bound. Otherwise it
                        // is masked, so "12345678901" becomes "123****8901".
                        if ("未手机认证".equals(mJb.getString("phone"))) {
                            tv_isBingdingPhone.setText("未绑定");
                        } else {
                            tv_isBingdingPhone.setText("已绑定");
                            String phone = mJb.getString("phone");
                            phone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
                            tv_phoneNumber.setText(phone);
                        }
                        // The email field is shown as it is, placeholder included; only the badge
                        // and the stored flag depend on the comparison.
                        tv_Email.setText(mJb.getString("user_email"));
                        if (!"未进行邮箱验证".equals(mJb.getString("user_email"))) {
                            tv_isBingdingEmail.setText("已绑定");
                            // commit writes synchronously, so the flag is on disk before the
                            // callback returns.
                            editor.putBoolean("is_BindingEmail", true).commit();
                        } else {
                            tv_isBingdingEmail.setText("未绑定");
                            editor.putBoolean("is_BindingEmail", false).commit();
                        }
                        // getBoolean accepts a JSON boolean or the strings "true" and "false", and
                        // throws otherwise.
                        boolean isSetPayPassWord = mJb.getBoolean("is_pin");
                        if (isSetPayPassWord) {
                            tv_isSetPayPSW.setText("已设置");
                        } else {
                            tv_isSetPayPSW.setText("未设置");
                        }
                        editor.putBoolean("is_SetPayPassWord",isSetPayPassWord).commit();
                    } else {
                        // resultCode is read only when status is not 1. If it is missing,
                        // JSONException skips the toast below. Code 12 adds a dialog whose button
                        // logs out; the toast shows in both cases.
                        if (jsonObject.getInt("resultCode") == 12) {
                            ErrorDialogFragment errorDialog = new ErrorDialogFragment();
                            Bundle bd = new Bundle();
                            bd.putString("errorMessage", jsonObject.getString("message"));
                            errorDialog.setArguments(bd);
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            errorDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exitLogIn();
                                }
                            });
                            errorDialog.show(fragmentManager, "userExit");
                        }
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, server error or parse failure, so content shows and the
                    // spinner and refresh indicator stop. A network error does the same in the
                    // error listener below.
                    ll_content.setVisibility(View.VISIBLE);
                    progressBar5.setVisibility(View.GONE);
                    swipe_RefreshManagement.setRefreshing(false);
                }
            }
        }, new CommonErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                ll_content.setVisibility(View.VISIBLE);
                progressBar5.setVisibility(View.GONE);
                swipe_RefreshManagement.setRefreshing(false);
            }
        });
        // Tagging with the fragment lets cancelAll(this) in onPause find this request.
        request.setTag(this);
        requestQueue.add(request);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_ChangeHeadIcon:

                Intent headIconIntent = new Intent(getActivity(), ChangeHeadIconActivity.class);
                // headUrl is null here if no successful reply has arrived yet.
                headIconIntent.putExtra(HEADTAG, headUrl);
                startActivity(headIconIntent);
                break;
            case R.id.rl_bangdingTel:

                Intent intent = new Intent(getActivity(), BindingPhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_yangzhengEmail:

                Intent intent1 = new Intent(getActivity(), BindingEmailActivity.class);
                startActivity(intent1);
                break;
            case R.id.rl_renzhengTrueName:

                // Branches on the badge text last written by getData. Before any response it holds
                // whatever the layout set.
                if ("未认证".equals(tv_isRealName.getText())) {
                    Intent i = new Intent(getActivity(), RealNameProveActivity.class);
                    startActivity(i);
                } else if ("审核中".equals(tv_isRealName.getText())) {
                    Toast.makeText(getActivity(), "正在审核，请耐心等待...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_pay_password_setting:
                Intent intent3 = new Intent(getActivity(), PayPasswordSettingActivity.class);
                startActivity(intent3);
                break;
            case R.id.bt_exitLogIn:

                exitLogIn();
                break;

        }
    }

    /**
     * clear() removes every key in the default SharedPreferences, not only the login token and id.
     * The two flags written in getData go too. This fragment's activity is finished, so Back on
     * LoginActivity does not bring the account back.
     */
    private void exitLogIn() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        getActivity().finish();
    }


    @Override
    public void onRefresh() {

        // The refresh indicator started by the swipe is cleared by getData's finally block or
        // error listener.
        getData();
    }
}
