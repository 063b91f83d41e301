/*
 * Shows a paged, pull-to-refresh list of Financing records fetched as JSON from
 * Default.mProjectList with type=1, and opens a detail screen for a tapped row. onCreateView gets
 * the request queue, and initView starts the first load when no rows are kept. initEvent then
 * wires the listeners and builds the adapter over mDataList. onRefresh and onLoad set mIsRefresh
 * and pageCount and call initData, whose response handler either replaces or extends mDataList and
 * stops the indicators. After the first response has arrived, each onResume reloads page 1.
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
import com.cytalia.cytalia.entity.ui.CompanyViewHolder;
import com.cytalia.cytalia.ui.RefreshLayout;
import com.cytalia.cytalia.util.Default;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself in initEvent as the refresh layout's refresh and load listener and as the
 * list's click listener.
 */
public class CompanyInvestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnLoadListener, AdapterView.OnItemClickListener {

    private View rootView;
    private RefreshLayout rflayout_CompanyInvest;
    private ListView lv_CompanyInvest;
    private CompanyViewHolder mViewHolder;
    /**
     * The adapter is built on this same list object, so the response handler clears and adds to it
     * in place.
     */
    private ArrayList<Financing> mDataList = new ArrayList<Financing>();
    private BaseArrayAdapter<Financing, CompanyViewHolder> adapter;
    private RequestQueue mRequestQueue;
    /**
     * Set just before each request and read when the request is built: true replaces the list,
     * false appends to it.
     */
    private boolean mIsRefresh;
    /**
     * The 1-based page last requested; after a refresh and two successful load-mores it is 3.
     */
    private int pageCount = 1;
    /**
     * Cleared in the response handler's finally block, whether the status check passes or parsing
     * fails, but not on a network error; it keeps onResume from reloading before the first answer.
     */
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        // The view is inflated once and reused when the fragment's view is recreated, and
        // mDataList keeps its rows with it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_company_invest, container, false);
        }

        // initView may already have sent the first request; its response handler uses adapter,
        // which initEvent creates right after.
        initView(rootView);
        initEvent();
        return rootView;
    }

    private void initView(View v) {
        lv_CompanyInvest = (ListView) v.findViewById(R.id.lv_CompanyInvest);
        lv_CompanyInvest.setDividerHeight((int) getResources().
                getDimension(R.dimen.content_padding));

        rflayout_CompanyInvest = (RefreshLayout) v.findViewById(R.id.rflayout_CompanyInvest);
        rflayout_CompanyInvest.setColorSchemeResources(R.color.MainButtonBackground);
        rflayout_CompanyInvest.setBackgroundColor(getResources().getColor(
                R.color.gray_100));

        // A recreated view that kept its rows skips the automatic first load.
        if(mDataList == null || mDataList.isEmpty()){
            // Posted so the indicator is switched on after the layout is attached, while the
            // request itself goes out at once.
            rflayout_CompanyInvest.post(new Runnable() {
                @Override
                public void run() {
                    rflayout_CompanyInvest.setRefreshing(true);
                }
            });
            onRefresh();
        }
    }

    private void initEvent() {
        rflayout_CompanyInvest.setOnLoadListener(this);
        rflayout_CompanyInvest.setOnRefreshListener(this);
        lv_CompanyInvest.setOnItemClickListener(this);

        // The factory gives each row view its own CompanyViewHolder.
        adapter = new BaseArrayAdapter<Financing, CompanyViewHolder>(getActivity(),
                new BaseArrayAdapter.OnCreateViewHolderListener<CompanyViewHolder>(){

                    @Override
                    public CompanyViewHolder onCreateViewHolder() {
                        return new CompanyViewHolder();
                    }
                }, mDataList);

        rflayout_CompanyInvest.setAdapter(adapter, lv_CompanyInvest);
    }

    /**
     * Builds a GET URL such as url?type=1&p=2 and queues it; the listeners later update mDataList,
     * the adapter and both indicators.
     */
    private void initData(String url, String type, int page) {
        final boolean isRefresh = mIsRefresh;

        StringBuilder stringBuilder = new StringBuilder(url)
                .append("?type=").append(type)
                .append("&p=").append(String.valueOf(page));

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                stringBuilder.toString(),
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Any status other than 1 leaves the rows untouched, but the finally
                            // block still runs and stops the indicators.
                            if(jsonObject.getInt("status") != 1){
                                return;
                            }
                            // Clearing waits for a good status, so a rejected refresh keeps the
                            // old rows on screen.
                            if(isRefresh)
                                mDataList.clear();

                            // Each borrow_data element becomes one appended Financing; a
                            // JSONException partway through keeps the rows already added.
                            JSONArray array = jsonObject.getJSONArray("borrow_data");
                            for(int i = 0; i < array.length(); i++){
                                JSONObject mJB = array.getJSONObject(i);
                                Financing financing = new Financing();
                                financing.fromJson(mJB);
                                mDataList.add(financing);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            isFirst = false;
                            adapter.notifyDataSetChanged();
                            rflayout_CompanyInvest.setRefreshing(false);
                            rflayout_CompanyInvest.setLoading(false);
                        }
                    }
                }, new CommonErrorListener(getActivity()) {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        rflayout_CompanyInvest.setRefreshing(false);
                        rflayout_CompanyInvest.setLoading(false);
                        // Example: a load-more of page 3 fails, pageCount drops back to 2, and the
                        // next load-more asks for page 3 again; a failed refresh stays on 1.
                        if (!isRefresh) pageCount--;
                    }
                });


        mRequestQueue.add(request);
    }

    @Override
    public void onLoad() {
        mIsRefresh = false;
        // The page number advances when the request goes out; a failed request takes it back.
        pageCount++;
        initData(Default.mProjectList, "1", pageCount);
    }

    @Override
    public void onRefresh() {
        mIsRefresh = true;
        // Resetting here makes the next load-more ask for page 2.
        pageCount = 1;
        initData(Default.mProjectList, "1", 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), CompanyInvestDeatailsActivity.class);
        Bundle bundle = new Bundle();
        // With InvestId, this tag is what the detail activity receives for the tapped row.
        bundle.putInt("InvestTag", 1);
        // The list has no header view, so the click position indexes mDataList directly.
        bundle.putString("InvestId",mDataList.get(position).getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
        // On the first resume isFirst is still true and initView's request is already in flight,
        // so no second request is sent.
        if(!isFirst) {
            // reload the first page, replacing what is shown
            mIsRefresh = true;
            pageCount = 1;
            initData(Default.mProjectList, "1", 1);
        }
    }
}
