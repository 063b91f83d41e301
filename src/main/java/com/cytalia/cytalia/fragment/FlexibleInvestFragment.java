/*
 * Shows the current flexible investment product with a live countdown of the time left to invest,
 * and starts the purchase screen for it. initData fetches the product, fills a FlexibleInvest
 * entity from the reply, writes the rate, amounts and term into the text views, and hands the
 * remaining seconds to startCountDown. The entity is shared state: onClick launches payment only
 * once a reply has set it. The countdown timer is shared too; it is replaced on each start and
 * cancelled in onDestroyView, so no tick writes to a destroyed view.
 */
package com.cytalia.cytalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.FinancingPayActivity;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.entity.FlexibleInvest;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随心投: the current flexible product from Default.FLEXIBLE_INVEST with the time left to invest;
 * 立即投资 buys it through FinancingPayActivity as type 5.
 */
public class FlexibleInvestFragment extends Fragment implements View.OnClickListener {
    private TextView tv_FlexibleRate, tv_FlexibleMoney, tv_FlexibleNeed, tv_FlexibleDuration, tv_FlexibleLeftTime;
    private Button btn_FlexiblePay;
    /**
     * Null until a successful reply arrives; onClick uses it as the sign that the product has
     * loaded.
     */
    private FlexibleInvest mFlexibleInvest;
    /**
     * At most one timer runs at a time, because startCountDown cancels the previous one before
     * replacing it.
     */
    private CountDownTimer mTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_flexible_invest, container, false);
        Toolbar mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("随心投");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tv_FlexibleRate = (TextView) v.findViewById(R.id.tv_FlexibleRate);
        tv_FlexibleMoney = (TextView) v.findViewById(R.id.tv_FlexibleMoney);
        tv_FlexibleNeed = (TextView) v.findViewById(R.id.tv_FlexibleNeed);
        tv_FlexibleDuration = (TextView) v.findViewById(R.id.tv_FlexibleDuration);
        tv_FlexibleLeftTime = (TextView) v.findViewById(R.id.tv_FlexibleLeftTime);
        btn_FlexiblePay = (Button) v.findViewById(R.id.btn_FlexiblePay);
        btn_FlexiblePay.setOnClickListener(this);
        initData();
        return v;
    }

    private void initData() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Default.FLEXIBLE_INVEST, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LogUtil.i("response", response.toString());
                            if (response.getInt("status") != 1) {
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            mFlexibleInvest = new FlexibleInvest();
                            mFlexibleInvest.fromJson(response.getJSONObject("data"));
                            // FlexibleInvest.fromJson sets no name; the pay screen shows this one.
                            mFlexibleInvest.setmName("随心投");
                            tv_FlexibleRate.setText(mFlexibleInvest.getRatYear() + "%");
                            tv_FlexibleMoney.setText("项目金额：" + mFlexibleInvest.getmTotalMoney() + "元");
                            tv_FlexibleNeed.setText("可投金额：" + mFlexibleInvest.getNeedMoney() + "元");
                            tv_FlexibleDuration.setText("投资期限：" + mFlexibleInvest.getmLimitDays());
                            // The left time is treated as seconds and scaled to the milliseconds
                            // that CountDownTimer expects; for example, 90061 becomes 90061000.
                            startCountDown(mFlexibleInvest.getLeftTime() * 1000);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new CommonErrorListener(getActivity()));
        RequestQueueBuilder.getInstance(getActivity()).build().add(request);
    }

    /**
     * Ticks once a second until millis have elapsed, then marks the offer as ended; a value of
     * zero or less goes straight to onFinish without a tick.
     */
    private void startCountDown(long millis) {
        if (mTimer != null) mTimer.cancel();
        mTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits whole seconds into days, hours, minutes and seconds: 90061 s gives
                // 90061/86400 = 1 day, a remainder of 3661 that gives 1 hour, then 61 that gives 1
                // minute and 1 second, shown as 1天01:01:01.
                long s = millisUntilFinished / 1000;
                tv_FlexibleLeftTime.setText(String.format("剩余时间：%d天%02d:%02d:%02d",
                        s / 86400, s % 86400 / 3600, s % 3600 / 60, s % 60));
            }

            @Override
            public void onFinish() {
                tv_FlexibleLeftTime.setText("剩余时间：已结束");
                // Once time is up the button is disabled, so onClick can no longer start a payment
                // for an ended product.
                btn_FlexiblePay.setEnabled(false);
            }
        };
        mTimer.start();
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before the product has loaded are ignored.
        if (v.getId() == R.id.btn_FlexiblePay && mFlexibleInvest != null) {
            Intent i = new Intent(getActivity(), FinancingPayActivity.class);
            i.putExtra("investObject", mFlexibleInvest);
            // The entity travels as an intent extra, so FlexibleInvest must be Serializable or
            // Parcelable for this putExtra call to compile; investType 5 is the value this screen
            // sends for this product.
            i.putExtra("investType", 5);
            startActivity(i);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops ticks that would otherwise write into views of a hierarchy that no
        // longer exists.
        if (mTimer != null) mTimer.cancel();
    }
}
