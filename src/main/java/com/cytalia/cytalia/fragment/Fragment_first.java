/*
 * Shows a home page built from one JSON GET request. On the first view creation it looks up its
 * views, wires click and pull-to-refresh listeners, turns on the spinner and sends the request. An
 * answer with status 1 reveals the scroll content, fills the recommended-item text views and the
 * circular progress bar, and rebuilds the image slider, whose timer onResume and onPause start and
 * stop. Any other status shows the server's message as a toast, and every answer or request error
 * ends the spinner. Requests are tagged with the fragment so onDestroy can cancel those still
 * pending.
 */
package com.cytalia.cytalia.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.FlexibleInvestActivity;
import com.cytalia.cytalia.activity.MoneyManagerActivity;
import com.cytalia.cytalia.activity.WebActivity;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.lunbo.Advertisements;
import com.cytalia.cytalia.lunbo.RequestManager;
import com.cytalia.cytalia.ui.CircleProgressBar;
import com.cytalia.cytalia.util.Default;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_first extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ImageButton mSafeImgBtn, mProfitImgBtn;
    /**
     * Kept across view recreation: the null check in onCreateView makes inflation, view lookup and
     * the first request happen once per fragment instance, and later calls return this same view.
     */
    private View rootView;

    private SwipeRefreshLayout mRefreshLayout;
    private ScrollView mContentScrollView;
    private View mSafeLayout, mProfitLayout;
    /**
     * Built in onCreateView and shared by onRefresh, which adds requests, and onDestroy, which
     * cancels them by tag.
     */
    private RequestQueue mRequestQueue;
    private LinearLayout ll_lunboFirst;
    private LayoutInflater inflaterLunbo;
    private TextView tv_GotoFlexible, tv_flexibleDate, tv_planMoney, tv_limitdays;
    public TextView tv_MainNumber;
    private CircleProgressBar mProgressBar;
    /**
     * Stays null until the first answer with status 1 and slider_data, so the null checks in
     * onResume and onPause matter for the first resume, which comes before that answer.
     */
    Advertisements mAdvertisements;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_first, null);
            ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            // getMemoryClass gives the per-app heap limit in megabytes, which is only logged.
            int size = am.getMemoryClass();
            Log.d("fragment", "堆内存：" + size);
            mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
            //lunbo图
            RequestManager.init(getActivity());
            this.inflaterLunbo = inflater;
            // The activity's inflater replaces the one stored on the previous line, and it is this
            // one that onRefresh later hands to initLunBo.
            inflaterLunbo = getActivity().getLayoutInflater();
            // findView has to run before getData, because getData uses mRefreshLayout and the
            // response callback writes into the views found here.
            findView(rootView);
            getData();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdvertisements != null) {
            mAdvertisements.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdvertisements != null) {
            mAdvertisements.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by this tag stops Volley from delivering a pending first-page response, so
        // its listener will not touch the views after the fragment is destroyed.
        mRequestQueue.cancelAll(this);
    }

    private void findView(View v) {
        // Without this flag onCreateOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);
        mContentScrollView = (ScrollView) v.findViewById(R.id.scroll_container);
        // The content stays hidden until an answer with status 1 arrives; a refused, malformed or
        // failed load leaves only the refresh layout visible.
        mContentScrollView.setVisibility(View.GONE);
        mRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh_main);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.MainButtonBackground));
        mSafeImgBtn = (ImageButton) v.findViewById(R.id.imgbtn_safe);
        mProfitImgBtn = (ImageButton) v.findViewById(R.id.imgbtn_profit);
        mSafeLayout = v.findViewById(R.id.layout_safe);
        mProfitLayout = v.findViewById(R.id.layout_profit);
        mProgressBar = (CircleProgressBar) v.findViewById(R.id.progressBar);
        ll_lunboFirst = (LinearLayout) v.findViewById(R.id.ll_lunboFirst);

        tv_MainNumber = (TextView) v.findViewById(R.id.tv_MainNumber);
        tv_GotoFlexible = (TextView) v.findViewById(R.id.tv_GotoFlexible);
        tv_flexibleDate = (TextView) v.findViewById(R.id.tv_flexibleDate);
        tv_planMoney = (TextView) v.findViewById(R.id.tv_planMoney);
        tv_limitdays = (TextView) v.findViewById(R.id.tv_limitdays);

        // initEvent reads the fields assigned above, so it has to come after the lookups.
        initEvent();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items already in the menu, for example ones added by the hosting
        // activity, so only menu_noselect remains.
        menu.clear();
        inflater.inflate(R.menu.menu_noselect, menu);
    }

    // 获取数据
    private void getData() {
        // The spinner is switched on through a post instead of directly. The request itself is
        // sent at once on the next line; its answer is delivered after the post has run.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
            }
        });

        onRefresh();
    }

    /**
     * 轮播图
     *
     * @param inflater 用于创建轮播视图
     * @param jsonLun  轮播数据
     */
    private void initLunBo(LayoutInflater inflater, JSONArray jsonLun) {
        // This creates the slider and puts its view in ll_lunboFirst in place of the one a
        // previous load made, whose timer is stopped. mAdvertisements is the instance that
        // onResume and onPause start and stop.
        if (jsonLun != null) {
            if (mAdvertisements != null) mAdvertisements.stop();
            ll_lunboFirst.removeAllViews();
            // Each load with slider data makes a fresh instance, and this reassignment is what
            // lets onResume and onPause control the new slider.
            mAdvertisements = new Advertisements(getActivity(), true, inflater, 3000);
            ll_lunboFirst.addView(mAdvertisements.initView(jsonLun));
        }
    }

    private void initEvent() {
        mRefreshLayout.setOnRefreshListener(this);
        tv_GotoFlexible.setOnClickListener(this);
        mSafeLayout.setOnClickListener(this);
        mProfitLayout.setOnClickListener(this);
        mSafeImgBtn.setOnClickListener(this);
        mProfitImgBtn.setOnClickListener(this);
    }

    /**
     * Both the safe layout and the safe image button end here; the URL points into the app's
     * assets and the title is sent under a separate extra key.
     */
    private void onClickBySafeImgBtn(View view) {
        Intent i = new Intent(getActivity(), WebActivity.class);
        i.putExtra("com.cytalia.oldranch.url", "file:///android_asset/security.html");
        i.putExtra("com.cytalia.oldranch.title", "安全保障");
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // The two profit views open MoneyManagerActivity in the same way and pass no extras,
        // unlike the flexible link, which opens FlexibleInvestActivity.
        switch (v.getId()) {
            case R.id.tv_GotoFlexible:
                Intent intentFlexible = new Intent(getActivity(), FlexibleInvestActivity.class);
                startActivity(intentFlexible);
                break;
            case R.id.layout_safe:
                onClickBySafeImgBtn(v);
                break;
            case R.id.imgbtn_safe:
                onClickBySafeImgBtn(v);
                break;
            case R.id.layout_profit:
                Intent i = new Intent(getActivity(), MoneyManagerActivity.class);
                startActivity(i);
                break;
            case R.id.imgbtn_profit:
                Intent intent = new Intent(getActivity(), MoneyManagerActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void onRefresh() {
        // The finally block clears the spinner for status 1, for other status values and for a
        // JSONException. It only runs when a response arrives; on a request error the error
        // listener clears it.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Default.mFirstPageUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("firstPage", response.toString());
                        try {
                            // A missing or non-numeric status throws JSONException, which skips to
                            // the catch, so the content remains hidden.
                            if (response.getInt("status") == 1) {
                                mContentScrollView.setVisibility(View.VISIBLE);
                                JSONObject jsonRecommendData = response.getJSONObject("recommend_data");
                                // Each server string is shown as it arrives, followed by its unit
                                // suffix.
                                tv_MainNumber.setText(jsonRecommendData.getString("interest_rate") + "%");
                                tv_planMoney.setText(jsonRecommendData.getString("funds") + "元");
                                tv_limitdays.setText(jsonRecommendData.getString("repayment_period") + "天");
                                tv_flexibleDate.setText(jsonRecommendData.getString("id") + "期");
                                // The ratio is scaled to a percentage and truncated by the cast:
                                // raise_funds 2500 of funds 10000 gives 25, and 1 of 3 gives
                                // 33.33, which becomes 33. A funds value of 0 makes the division
                                // Infinity, which the int cast turns into Integer.MAX_VALUE.
                                double progress = jsonRecommendData.getDouble("raise_funds")
                                        / jsonRecommendData.getDouble("funds") * 100;
                                mProgressBar.setProgressWithAnim((int) progress);

                                //轮播图
                                JSONArray jsonLun = response.getJSONArray("slider_data");
                                initLunBo(inflaterLunbo, jsonLun);
                            } else {
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }
                }, new CommonErrorListener(getActivity()) {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Keeps CommonErrorListener's shared error handling, then stops the
                        // spinner that the response's finally block would otherwise have stopped.
                        super.onErrorResponse(volleyError);
                        mRefreshLayout.setRefreshing(false);
                    }
                });
        // This tag is what onDestroy's cancelAll matches.
        request.setTag(this);
        mRequestQueue.add(request);
    }

}
