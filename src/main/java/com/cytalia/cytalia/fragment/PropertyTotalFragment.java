/*
 * Shows the logged-in user's asset totals. onCreateView reads the app token and user id from the
 * default shared preferences, and initData uses them to build a GET query. A status 1 reply is
 * parsed into a UserAssete, and each amount is written to its own text view with two decimals. Any
 * other status shows the server's message instead.
 */
package com.cytalia.cytalia.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.entity.UserAssete;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.LogUtil;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资产统计: the user's assets (UserAssete).
 */
public class PropertyTotalFragment extends Fragment {
    private Toolbar mToolbar;
    private TextView tv_Total, tv_Usable, tv_Income, tv_Capital, tv_Coupon, tv_Freeze;
    /**
     * Null when nothing is stored, in which case StringBuilder appends the literal text null to
     * the query.
     */
    private String mApp_Token;
    /**
     * Falls back to 0 when no id is stored.
     */
    private int mUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_property_total, container, false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mApp_Token = sharedPreferences.getString("com.cytalia.oldranch.currentAppToken", null);
        mUserId = sharedPreferences.getInt("com.cytalia.oldranch.currentId", 0);
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("资产统计");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tv_Total = (TextView) v.findViewById(R.id.tv_Total);
        tv_Usable = (TextView) v.findViewById(R.id.tv_Usable);
        tv_Income = (TextView) v.findViewById(R.id.tv_Income);
        tv_Capital = (TextView) v.findViewById(R.id.tv_Capital);
        tv_Coupon = (TextView) v.findViewById(R.id.tv_Coupon);
        tv_Freeze = (TextView) v.findViewById(R.id.tv_Freeze);
        initData();
        return v;
    }

    private void initData() {
        StringBuilder builder = new StringBuilder(Default.PROPERTY_TOTAL)
                .append("?app_token=").append(mApp_Token).append("&uid=").append(mUserId);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogUtil.d("response", jsonObject.toString());
                            if (jsonObject.getInt("status") == 1) {
                                // fromJson is used as returning the filled entity, so construction
                                // and parsing happen in one expression.
                                UserAssete assete = new UserAssete().fromJson(jsonObject.getJSONObject("data"));
                                // The pattern ##0.00 always prints two decimals and at least one
                                // integer digit, with no grouping: 1234.5 gives 1234.50 and 0.5
                                // gives 0.50, and half-even rounding turns 0.125 into 0.12.
                                DecimalFormat df = new DecimalFormat("##0.00");
                                tv_Total.setText("资产总额：" + df.format(assete.getTotal()) + "元");
                                tv_Usable.setText("可用余额：" + df.format(assete.getAvailableAmount()) + "元");
                                tv_Income.setText("待收收益：" + df.format(assete.getCollectProfit()) + "元");
                                tv_Capital.setText("待收本金：" + df.format(assete.getCollectPrincipal()) + "元");
                                tv_Coupon.setText("可用优惠券：" + df.format(assete.getAvailableCoupon()) + "元");
                                tv_Freeze.setText("冻结金额：" + df.format(assete.getFreezeAmount()) + "元");
                            } else {
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new CommonErrorListener(getActivity()));
        RequestQueueBuilder.getInstance(getActivity()).build().add(request);
    }
}
