/*
 * Shows a paged, pull-to-refresh list of DebentureInvest records from Default.mProjectList with
 * type=4, and opens the shared detail activity for a tapped row. Each time the view is created,
 * initView starts a page-1 refresh. initEvent then wires the listeners and builds the adapter over
 * mDataList. onRefresh and onLoad set isRefresh and currentPage before calling initData, whose
 * listeners replace or extend the rows and stop the indicators. After the first response has
 * arrived, each onResume reloads page 1.
 */
package com.cytalia.cytalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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
import com.cytalia.cytalia.entity.DebentureInvest;
import com.cytalia.cytalia.entity.ui.DebentureInvestViewHolder;
import com.cytalia.cytalia.ui.RefreshLayout;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as refresh, load-more and row-click listener for its own views, registered in initEvent.
 */
public class DebentureInvestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnLoadListener, AdapterView.OnItemClickListener {

    private View rootView;
    private RefreshLayout  rflayout_debentureInvest;
    private ListView lv_debentureInvest;
    private RequestQueue mRequestQueue;
    /**
     * The adapter is built on this list object, so responses change it in place.
     */
    private ArrayList<DebentureInvest> mDataList = new ArrayList<DebentureInvest>();
    private BaseArrayAdapter<DebentureInvest, DebentureInvestViewHolder> adapter;
    private DebentureInvestViewHolder debentureInvestViewHolder;
    /**
     * Set before each request, and read again by the response and error handlers when they run.
     */
    private boolean isRefresh;
    /**
     * 1-based page last requested; load-more advances it and a failed load-more takes it back.
     */
    private int currentPage = 1;
    /**
     * Cleared by the response handler's finally block, but not by the error handler; onResume
     * reloads only after that.
     */
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        // Inflated without a parent, once, and reused when the view is recreated.
        if(rootView == null)
            rootView = inflater.inflate(R.layout.fragment_debenture_invest, null);
        initView(rootView);
        initEvent();
        return rootView;
    }

    private void initView(View v) {
        rflayout_debentureInvest =
                (RefreshLayout) v.findViewById(R.id.rflayout_debentureInvest);
        lv_debentureInvest = (ListView) v.findViewById(R.id.lv_debentureInvest);
        lv_debentureInvest.setDividerHeight((int) getResources().
                getDimension(R.dimen.content_padding));

        rflayout_debentureInvest.setColorSchemeResources(R.color.MainButtonBackground);
        rflayout_debentureInvest.setBackgroundColor(getResources().getColor(
                R.color.gray_100));

        // The indicator switch is posted until the view is laid out, while the refresh request
        // below goes out at once.
        rflayout_debentureInvest.post(new Runnable() {
            @Override
            public void run() {
                rflayout_debentureInvest.setRefreshing(true);
            }
        });
        // Runs on every view creation, so kept rows are refreshed rather than shown unchanged.
        onRefresh();
    }

    private void initEvent() {
        rflayout_debentureInvest.setOnRefreshListener(this);
        rflayout_debentureInvest.setOnLoadListener(this);
        lv_debentureInvest.setOnItemClickListener(this);

        debentureInvestViewHolder = new DebentureInvestViewHolder();
        // The factory gives each row view its own DebentureInvestViewHolder.
        adapter = new BaseArrayAdapter<DebentureInvest, DebentureInvestViewHolder>(this.getActivity(),
                new BaseArrayAdapter.OnCreateViewHolderListener() {

                    @Override
                    public Object onCreateViewHolder() {
                        return new DebentureInvestViewHolder();
                    }
                }, mDataList);
        rflayout_debentureInvest.setAdapter(adapter, lv_debentureInvest);
    }

    /**
     * Builds, for example, Default.mProjectList?p=2&type=4, logs the URL and queues a GET.
     */
    private void initData(String Url, String type, int page) {
        StringBuilder stringBuilder = new StringBuilder(Url);
        stringBuilder.append("?p=").append(page)
                .append("&type=").append(type);
        LogUtil.d("response",stringBuilder.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                stringBuilder.toString(),
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Rows are left as they were unless status is 1, yet the finally block
                            // still stops the indicators.
                            if(jsonObject.getInt("status") != 1){
                                return;
                            }
                            // Clearing comes after the status check, so a rejected refresh keeps
                            // the old rows.
                            if (isRefresh)
                                mDataList.clear();
                            Log.d("fragment",jsonObject.toString());
                            // Each borrow_data element is parsed into one appended
                            // DebentureInvest; a JSONException partway through keeps the rows
                            // already added.
                            JSONArray array = jsonObject.getJSONArray("borrow_data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject mJb = array.getJSONObject(i);
                                DebentureInvest debentureInvest = new DebentureInvest();
                                debentureInvest.fromJson(mJb);
                                mDataList.add(debentureInvest);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            isFirst = false;
                            adapter.notifyDataSetChanged();
                            rflayout_debentureInvest.setRefreshing(false);
                            rflayout_debentureInvest.setLoading(false);
                        }
                    }
                }, new CommonErrorListener(getActivity()) {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        rflayout_debentureInvest.setRefreshing(false);
                        rflayout_debentureInvest.setLoading(false);
                        // Example: a failed load-more of page 3 leaves currentPage at 2, so the
                        // next load-more asks for page 3 again.
                        if (!isRefresh) currentPage--;
                    }
                });

        mRequestQueue.add(request);
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        currentPage = 1;
        // Same endpoint as the company list, told apart only by the type value 4.
        initData(Default.mProjectList, "4", currentPage);
    }

    @Override
    public void onLoad() {
        isRefresh = false;
        // Advanced when the request is sent and taken back if it fails; onRefresh resets it to 1.
        currentPage ++;
        initData(Default.mProjectList, "4", currentPage);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), CompanyInvestDeatailsActivity.class);
        Bundle bundle = new Bundle();
        // With InvestId, this tag is what the shared detail activity receives, where the company
        // list sends 1.
        bundle.putInt("InvestTag", 4);
        // The list has no header view, so the click position indexes mDataList directly.
        bundle.putString("InvestId",mDataList.get(position).getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first response, initView's request is still pending, so the first resume
        // sends nothing.
        if(!isFirst) {
            // reload the first page, replacing what is shown
            isRefresh = true;
            currentPage = 1;
            initData(Default.mProjectList, "4", 1);
        }
    }
}
