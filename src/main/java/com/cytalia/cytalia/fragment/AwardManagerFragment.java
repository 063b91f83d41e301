/*
 * Shows the user's reward summary: coupon counts and amounts, plus points totals, fetched by one
 * GET request each time the view is created. onCreateView reads the current user id and app token
 * from the default SharedPreferences, finds the views, then queues a Volley JsonObjectRequest. The
 * response handler writes the data into the text views and then swaps the progress bar for the
 * content. Tapping the coupons block or the points block opens the matching list activity.
 */
package com.cytalia.cytalia.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.CouponsListActivity;
import com.cytalia.cytalia.activity.IntegralListActivity;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

//奖励管理
public class AwardManagerFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated once and reused, but the request queue, the preferences and a fresh request are
     * redone on every onCreateView.
     */
    private View rootView;

    /**
     * 网络请求队列
     */
    private RequestQueue mRequestQueue;

    // shared
    private SharedPreferences sharedPreferences;

    // 工具栏
    private Toolbar mToolbar;

    // APP凭证
    private String mApp_Token;
    // 用户ID
    private int mUserId;

    //控制主内容的显示隐藏
    private LinearLayout ll_content;
    //进度条
    private ProgressBar progressBar5;

    //我的奖券
    private RelativeLayout rl_myCoupons;
    // 未使用
    private TextView tv_NoUsedCaoupons;
    // 未使用的总金额
    private TextView tv_NoUsedCaouponsMoney;
    // 已使用总额
    private TextView tv_UsedCouponsMoney;
    // 已过期总额
    private TextView tv_PassTimeCouponsMonney;

    //我的积分
    private RelativeLayout rl_myIntegral;
    // 累积积分
    private TextView tv_AllIntegral;
    // 可用积分
    private TextView tv_CanUseIntegtal;
    // 已用积分
    private TextView tv_UsedIntegtal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //创建请求队列
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        //读取SharedPreference中的内容
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing id reads as 0 and a missing token as null. Both are still sent, so the URL
        // then carries uid=0 or app_token=null, because StringBuilder appends a null String as the
        // text null.
        mUserId = sharedPreferences.getInt("com.cytalia.oldranch.currentId", 0);
        mApp_Token = sharedPreferences.getString("com.cytalia.oldranch.currentAppToken", null);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_award_manager, container, false);
        }
        // initView must run before initData, because the response handler writes into the views
        // that initView finds.
        initView(rootView);
        initData();
        return rootView;
    }


    //初始化数据
    private void initData() {
        //拼接GET请求的URL
        StringBuilder stringBuilder = new StringBuilder(Default.mTotalAward).append("?app_token=")
                .append(mApp_Token).append("&uid=").append(mUserId);
        // GET with a null body sends no JSON. The URL is built from the token and id read in
        // onCreateView, so those must be read before initData runs.
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET, stringBuilder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        LogUtil.i("response", jsonObject.toString());
                        try {
                            // If the status or message key is missing, getInt or getString throws
                            // JSONException. That skips every text update, but the finally block
                            // below still reveals the content.
                            int status = jsonObject.getInt("status");
                            String message = jsonObject.getString("message");
                            // Only status 1 counts as success. Any other value shows the server
                            // message as a toast and leaves the text views unchanged.
                            if (status == 1) {
                                JSONObject mJb = jsonObject.getJSONObject("data");
                                // getString returns numbers in their string form, and the units
                                // are appended; for example, n_num 3 shows as 3张. If a key is
                                // missing, the method throws partway, so fields already set keep
                                // their new text.
                                tv_NoUsedCaoupons.setText(mJb.getString("n_num") + "张");
                                tv_NoUsedCaouponsMoney.setText(mJb.getString("n_money") + "元");
                                tv_UsedCouponsMoney.setText(mJb.getString("y_money") + "元");
                                tv_PassTimeCouponsMonney.setText(mJb.getString("ex_money") + "元");
                                tv_AllIntegral.setText(mJb.getString("integral"));
                                tv_CanUseIntegtal.setText(mJb.getString("active_integral"));
                                tv_UsedIntegtal.setText(mJb.getString("invest_credits"));
                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block runs after success, after a non-1 status, or after
                            // a JSON error. Once a response reaches this handler, the spinner
                            // always gives way to the content.
                            ll_content.setVisibility(View.VISIBLE);
                            progressBar5.setVisibility(View.GONE);
                        }
                    }
                }, new CommonErrorListener(getActivity()));
        // Volley calls either onResponse or the error listener. Only onResponse reveals
        // ll_content, so after a network error this class leaves the progress bar showing.
        mRequestQueue.add(request);
    }

    private void initView(View v) {
        // Required for onCreateOptionsMenu below to be called for this fragment.
        setHasOptionsMenu(true);
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("奖励管理");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 主内容
        ll_content = (LinearLayout) v.findViewById(R.id.ll_content);
        // 进度条
        progressBar5 = (ProgressBar) v.findViewById(R.id.progressBar5);

        //我的奖券
        rl_myCoupons = (RelativeLayout) v.findViewById(R.id.rl_myCoupons);
        //未使用总数
        tv_NoUsedCaoupons = (TextView) v.findViewById(R.id.tv_NoUsedCaoupons);
        //未使用金额
        tv_NoUsedCaouponsMoney = (TextView) v.findViewById(R.id.tv_NoUsedCaouponsMoney);
        //已使用金额
        tv_UsedCouponsMoney = (TextView) v.findViewById(R.id.tv_UsedCouponsMoney);
        //已过期金额
        tv_PassTimeCouponsMonney = (TextView) v.findViewById(R.id.tv_PassTimeCouponsMonney);

        //我的积分
        rl_myIntegral = (RelativeLayout) v.findViewById(R.id.rl_myIntegral);
        //累计积分
        tv_AllIntegral = (TextView) v.findViewById(R.id.tv_AllIntegral);
        //可用积分
        tv_CanUseIntegtal = (TextView) v.findViewById(R.id.tv_CanUseIntegtal);
        //已用积分
        tv_UsedIntegtal = (TextView) v.findViewById(R.id.tv_UsedIntegtal);

        initEvent();
    }

    private void initEvent() {
        rl_myCoupons.setOnClickListener(this);
        rl_myIntegral.setOnClickListener(this);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added earlier by the host or by other fragments, then inflates
        // menu_noselect, so this screen shows that menu instead.
        menu.clear();
        inflater.inflate(R.menu.menu_noselect, menu);
    }

    @Override
    public void onClick(View v) {
        // One intent gets its target class from the tapped block; a click on any other view starts
        // nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_myCoupons:
                intent.setClass(getActivity(), CouponsListActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_myIntegral:
                intent.setClass(getActivity(), IntegralListActivity.class);
                startActivity(intent);
                break;
        }
    }
}
