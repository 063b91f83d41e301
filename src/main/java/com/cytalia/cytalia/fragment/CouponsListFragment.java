/*
 * Shows coupons in one of two modes chosen by the host activity's isSendCoupons extra. In send
 * mode the list comes from the intent's couponList extra, refresh and load-more only stop their
 * indicators, and tapping a row returns that coupon to the caller and finishes the activity.
 * Otherwise a header grid of three filter cells sits above the list, and rows are fetched page by
 * page from Default.mCouponsList for the stored user id. Grid taps pick the type value, while
 * onRefresh and onLoad pick the page. initData then replaces or extends mDataList according to
 * isRefresh. The host activity must be an AppCompatActivity, because initView installs the
 * fragment's toolbar as its action bar.
 */
package com.cytalia.cytalia.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.adapter.BaseArrayAdapter;
import com.cytalia.cytalia.adapter.TradeGridViewAdapter;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.entity.Coupon;
import com.cytalia.cytalia.entity.ui.CouponseViewHolder;
import com.cytalia.cytalia.ui.MyGridView_ScrollView;
import com.cytalia.cytalia.ui.RefreshLayout;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its own onItemClick serves only the header grid; list rows get a separate listener, and only in
 * send mode.
 */
public class CouponsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnLoadListener, AdapterView.OnItemClickListener {

    /**
     * Both keys are read from the host activity's intent, not from fragment arguments.
     */
    public static final String EXTRA_IS_SEND_COUPONS = "isSendCoupons";
    public static final String EXTRA_COUPON_LIST = "couponList";

    private View rootView;
    private Toolbar mToolbar;
    private RefreshLayout rflayout_myCoupons;
    /**
     * Overwritten in initView from the intent, where a missing extra means false.
     */
    private boolean mIsSendCoupons = true;
    private ListView lv_myCoupons;
    private RequestQueue mRequestQueue;
    /**
     * In send mode this is replaced by the intent's list before the adapter is built on it.
     */
    private ArrayList<Coupon> mDataList = new ArrayList<Coupon>();
    private BaseArrayAdapter<Coupon, CouponseViewHolder> mAdapter;
    private CouponseViewHolder couponseViewHolder;
    /**
     * Sent as uid; it is 0 when the preference key has never been stored.
     */
    private int userId;
    /**
     * Set before each request and captured by initData, so true makes the response replace the
     * rows.
     */
    private boolean isRefresh;
    private MyGridView_ScrollView gr_Coupons;
    private TradeGridViewAdapter tradeGridViewAdapter;
    /**
     * One grid cell per label; the order matches the positions handled in onItemClick.
     */
    private String[] style = {"未使用", "已使用", "已过期"};
    /**
     * Page last requested in my-coupons mode, reset to 1 by a refresh or a grid tap.
     */
    private int currentPage = 1;
    /**
     * Filter value sent as type; it starts at 1 and changes only on grid taps.
     */
    private int type = 1;
    private View headView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences mSharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(getActivity());
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        userId = mSharedPreferences.getInt("com.cytalia.oldranch.currentId", 0);
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_coupons_list, container, false);

        // Inflated once, like rootView, whose list keeps it as header; the grid inside it is
        // looked up in initView.
        if (headView == null)
            headView = inflater.inflate(R.layout.lisview_head_coupons, null);
        initView(rootView);
        initEvent();
        return rootView;
    }


    private void initView(View rootView) {
        // Lets the fragment take part in the options menu, alongside the up button enabled below.
        setHasOptionsMenu(true);
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("优惠券列表");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rflayout_myCoupons = (RefreshLayout) rootView.findViewById(R.id.rflayout_myCoupons);

        lv_myCoupons = (ListView) rootView.findViewById(R.id.lv_myCoupons);
        rflayout_myCoupons.setColorSchemeResources(R.color.MainButtonBackground);
        rflayout_myCoupons.setBackgroundColor(getResources().getColor(
                R.color.gray_100));
        // Must be read before the grid, header and adapter set-up below, which all depend on the
        // mode.
        mIsSendCoupons = getActivity().getIntent().getBooleanExtra(EXTRA_IS_SEND_COUPONS, false);

        // The grid is built in both modes, though it is shown only where the header is added.
        gr_Coupons = (MyGridView_ScrollView) headView.findViewById(R.id.gv_Coupons_First);
        tradeGridViewAdapter = new TradeGridViewAdapter(getActivity());
        for (String str : style)
            tradeGridViewAdapter.addData(str);
        gr_Coupons.setAdapter(tradeGridViewAdapter);

        if (mIsSendCoupons) { //是送券
            mDataList = (ArrayList<Coupon>) getActivity().getIntent().
                    getSerializableExtra(EXTRA_COUPON_LIST);
        } else { //是我的券
            // The header, and with it the filter grid, is only added in this mode, so send-mode
            // row positions match mDataList.
            if (lv_myCoupons.getHeaderViewsCount() == 0)
                lv_myCoupons.addHeaderView(headView);
            rflayout_myCoupons.post(new Runnable() {
                @Override
                public void run() {
                    rflayout_myCoupons.setRefreshing(true);
                }
            });
            // The request goes out before mAdapter exists; its handler runs later, after the
            // adapter is built below.
            onRefresh();
        }

        // Built after the possible list swap above, so in send mode it shows the intent's coupons.
        mAdapter = new BaseArrayAdapter<Coupon, CouponseViewHolder>(getActivity(),
                new BaseArrayAdapter.OnCreateViewHolderListener() {

                    @Override
                    public Object onCreateViewHolder() {
                        return new CouponseViewHolder();
                    }
                }, mDataList);

        rflayout_myCoupons.setAdapter(mAdapter, lv_myCoupons);
    }

    @Override
    public void onLoad() {
        // Send mode has no further pages, so load-more only hides its indicator.
        if (mIsSendCoupons) {
            rflayout_myCoupons.setLoading(false);
        } else {
            isRefresh = false;
            currentPage++;
            initData(type, currentPage);
        }
    }

    @Override
    public void onRefresh() {
        if (mIsSendCoupons) {
            rflayout_myCoupons.setRefreshing(false);
        } else {
            isRefresh = true;
            // initData receives page 1 explicitly, so resetting currentPage afterwards changes
            // nothing for this request.
            initData(type, 1);
            currentPage = 1;
        }
    }

    /**
     * Builds, for example, Default.mCouponsList?p=2&type=4&uid=7 and queues it; the listeners
     * update mDataList and stop both indicators.
     */
    private void initData(int type, int page) {
        // The response follows the flag as it was for its own request.
        final boolean refresh = isRefresh;
        StringBuilder stringBuilder = new StringBuilder(Default.mCouponsList)
                .append("?p=").append(page)
                .append("&type=").append(type)
                .append("&uid=").append(userId);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
                stringBuilder.toString(),
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogUtil.i("response",jsonObject.toString());
                            int status = jsonObject.getInt("status");
                            // A missing message throws here, so the rows stay as they were, though
                            // the finally block still stops the indicators.
                            String message = jsonObject.getString("message");
                            if (status == 1) {
                                // Rows are cleared only after status 1, so a rejected refresh
                                // keeps the old rows.
                                if (refresh)
                                    mDataList.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("expand_list");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject mJb = jsonArray.getJSONObject(i);
                                    Coupon coupon = new Coupon();
                                    coupon.fromJson(mJb);
                                    mDataList.add(coupon);
                                }
                            } else {
                                // getActivity() is null once the fragment has left its activity,
                                // and the toast is skipped then.
                                if (message != null && getActivity() != null) {
                                    Toast.makeText(getActivity(), message,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            mAdapter.notifyDataSetChanged();
                            rflayout_myCoupons.setRefreshing(false);
                            rflayout_myCoupons.setLoading(false);
                        }
                    }
                }, new CommonErrorListener(getActivity()) {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        rflayout_myCoupons.setRefreshing(false);
                        rflayout_myCoupons.setLoading(false);
                        // Example: page 4 fails, so currentPage returns to 3 and the next
                        // load-more retries page 4.
                        if (!refresh)
                            currentPage--;
                    }
                });
        mRequestQueue.add(jsonRequest);
    }

    private void initEvent() {
        rflayout_myCoupons.setOnLoadListener(this);
        rflayout_myCoupons.setOnRefreshListener(this);
        // The grid lives in the header, which exists in both modes, so it is always wired.
        gr_Coupons.setOnItemClickListener(this);
        if (mIsSendCoupons) {
            lv_myCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i = new Intent();
                    // Returns the chosen coupon with result code 1 and closes the host activity.
                    // With no header in this mode, position indexes mDataList directly.
                    i.putExtra(FinancingPaySubmitFragment.EXTRA_COUPON_INFO, mDataList.get(position));
                    // The result code is one FinancingPaySubmitFragment defines, and the coupon is
                    // attached under its extra key.
                    getActivity().setResult(FinancingPaySubmitFragment.RESULT_COUPON_INFO, i);
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the tapped cell before its data arrives.
        tradeGridViewAdapter.setSelection(position);
        tradeGridViewAdapter.notifyDataSetChanged();
        // Maps cell position to the server type value: 0 to 1, 1 to 4, 2 to 3. Tapping the third
        // cell, for example, sends p=1&type=3 and replaces the list.
        switch (position) {
            case 0:
                type = 1;
                isRefresh = true;
                initData(type, 1);
                break;
            case 1:
                type = 4;
                isRefresh = true;
                initData(type, 1);
                break;
            case 2:
                type = 3;
                isRefresh = true;
                initData(type, 1);
                break;
        }
        // Load-more goes on from page 1 of the new tab.
        currentPage = 1;
    }
}
