/*
 * Shows a paged, pull-to-refresh list of Financing items fetched over HTTP, and opens a detail
 * screen for the item tapped. A pull or the first display calls onRefresh, and reaching the list
 * end calls onLoad. Both go through initData, which requests one page and adds its items to
 * mDataList, the list the adapter reads. isRefresh and pageCount are shared by these paths:
 * isRefresh decides whether a response replaces or extends the list, and pageCount holds the last
 * page asked for. Once any response has been handled, every onResume reloads from page 1.
 */
package com.cytalia.cytalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.CompanyInvestDeatailsActivity;
import com.cytalia.cytalia.adapter.BaseArrayAdapter;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.entity.Financing;
import com.cytalia.cytalia.entity.ui.DisperseInvestViewHold;
import com.cytalia.cytalia.ui.RefreshLayout;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisperseInvestFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener,
        AdapterView.OnItemClickListener {
    private View rootView;
    private ListView lv_disperseInvest;
    private BaseArrayAdapter<Financing, DisperseInvestViewHold> adapter;
    private RefreshLayout rflayout_disperseInvest;
    private ArrayList<Financing> mDataList = new ArrayList<>();
    private RequestQueue mRequestQueue;
    private DisperseInvestViewHold disperseInvestViewHold;
    /**
     * Page number last requested. onRefresh resets it to 1, onLoad raises it before asking, and a
     * failed load lowers it again.
     */
    private int pageCount = 1;
    /**
     * Read when the response arrives, not when the request is sent, so it reflects whichever of
     * onRefresh or onLoad ran last.
     */
    private boolean isRefresh = false;
    /**
     * Cleared on the first response that reaches onResponse, whether or not it parses; network
     * errors leave it true, so onResume does not reload until some response has come back.
     */
    private boolean isfirst = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        // The inflated view is kept across view recreation, but views are still looked up and
        // listeners re-attached on every call.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_disperse_invest, null);
        }
        initView(rootView);
        initEvent();
        return rootView;
    }

    private void initView(View v) {
        lv_disperseInvest = (ListView) v.findViewById(R.id.lv_disperseInvest);
        lv_disperseInvest.setDividerHeight((int) getResources()
                .getDimension(R.dimen.content_padding));
        rflayout_disperseInvest = (RefreshLayout) v.findViewById(R.id.rflayout_disperseInvest);
        rflayout_disperseInvest.setColorSchemeResources(R.color.MainButtonBackground);
        rflayout_disperseInvest.setBackgroundColor(getResources().getColor(R.color.gray_100));
        // Only an empty list triggers the first load. Setting the indicator is posted so it runs
        // once the layout is attached. The response is delivered later on the main thread, after
        // initEvent has built the adapter.
        if (null == mDataList || mDataList.isEmpty()) {
            rflayout_disperseInvest.post(new Runnable() {
                @Override
                public void run() {
                    rflayout_disperseInvest.setRefreshing(true);
                }
            });
            onRefresh();
        }
    }

    private void initEvent() {
        rflayout_disperseInvest.setOnRefreshListener(this);
        rflayout_disperseInvest.setOnLoadListener(this);
        lv_disperseInvest.setOnItemClickListener(this);
        // The adapter wraps mDataList itself, so additions and clears show up after
        // notifyDataSetChanged without handing over a new list.
        adapter = new BaseArrayAdapter<Financing, DisperseInvestViewHold>(getActivity(), new BaseArrayAdapter.OnCreateViewHolderListener<DisperseInvestViewHold>() {
            @Override
            public DisperseInvestViewHold onCreateViewHolder() {
                return new DisperseInvestViewHold();
            }
        }, mDataList);
        rflayout_disperseInvest.setAdapter(adapter, lv_disperseInvest);
    }


    private void initData(String url, String type, int page) {
        StringBuilder stringBuilder = new StringBuilder(url);
        // Example: onLoad with pageCount 2 requests the list URL followed by "?type=3&p=2".
        stringBuilder.append("?type=").append(type).append("&p=").append(String.valueOf(page));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, stringBuilder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtil.d("response", jsonObject.toString());
                try {
                    // Any status other than 1 leaves the list unchanged, though the finally block
                    // still stops the indicators.
                    if (jsonObject.getInt("status") == 1) {
                        // The list is cleared only here, when refreshed data has arrived, so the
                        // old rows stay visible while the refresh is pending.
                        if (isRefresh) {
                            mDataList.clear();
                        }
                        JSONArray array = jsonObject.getJSONArray("borrow_data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject mJb = array.getJSONObject(i);
                            Financing financing = new Financing();
                            financing.fromJson(mJb);
                            mDataList.add(financing);
                        }
                    }
                    LogUtil.d("response", "" + mDataList.size());
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    isfirst = false;
                    adapter.notifyDataSetChanged();
                    rflayout_disperseInvest.setRefreshing(false);
                    rflayout_disperseInvest.setLoading(false);
                }
            }
        }, new CommonErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                rflayout_disperseInvest.setRefreshing(false);
                rflayout_disperseInvest.setLoading(false);
                // Undoes the increment from onLoad so the same page is retried. For example, if
                // page 2 fails, pageCount goes back to 1 and the next onLoad asks for page 2
                // again.
                if (!isRefresh) pageCount--;
            }
        });
        mRequestQueue.add(request);
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        // Resetting to 1 makes the next onLoad request page 2.
        pageCount = 1;
        initData(Default.mProjectList, "3", 1);
    }

    @Override
    public void onLoad() {
        isRefresh = false;
        pageCount++;
        initData(Default.mProjectList, "3", pageCount);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag value 3 matches the type sent with the list request.
        Intent intent = new Intent(getActivity(), CompanyInvestDeatailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("InvestTag", 3);
        // position indexes mDataList directly, in the order the pages arrived.
        bundle.putString("InvestId", mDataList.get(position).getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first response, every resume reloads page 1 in place of the list.
        if (isfirst == false) {
            onRefresh();
        }
    }
}
