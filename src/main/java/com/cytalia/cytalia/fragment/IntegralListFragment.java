/*
 * Shows one user's integral records in a list that supports pull-to-refresh and load-more paging.
 * The user id is read from default shared preferences. Each request asks the integral-list URL for
 * page p and that uid, then turns every item of data into an InvestIntegralRecords with a
 * formatted time. A refresh loads page 1 and replaces the rows, while a load increments
 * currentPage and appends. A refused or failed load steps currentPage back so the same page is
 * asked for next time. Row clicks toast the record's info, and requests are tagged so onDestroy
 * can cancel them.
 */
package com.cytalia.cytalia.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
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
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.entity.InvestIntegralRecords;
import com.cytalia.cytalia.entity.ui.InvestIntegralRecordsViewHolder;
import com.cytalia.cytalia.ui.RefreshLayout;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener, AdapterView.OnItemClickListener {
    private ListView lv_myIntegral;
    private View mHeadView;
    private ArrayList<InvestIntegralRecords> mDataList = new ArrayList<>();
    private BaseArrayAdapter<InvestIntegralRecords, InvestIntegralRecordsViewHolder> mAdapter;
    /**
     * When no id is stored the default 0 is used, and requests are still sent with uid=0.
     */
    private int mUserId;
    private InvestIntegralRecordsViewHolder holder;
    private View rootView;
    private RequestQueue requestQueue;
    private Toolbar mToolbar;
    private RefreshLayout rflayout_myIntegral;
    /**
     * The callbacks read isRefresh when an answer arrives, not when the request was sent, so it
     * decides both clearing the list and which indicator to stop.
     */
    private boolean isRefresh;
    /**
     * Holds the last page asked for by a load; onRefresh sets it back to 1.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        requestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        SharedPreferences spfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The id is re-read on every view creation, so a change in preferences applies to the next
        // request.
        mUserId = spfs.getInt("com.cytalia.oldranch.currentId", 0);

        if (rootView == null) {
            // Passing the container with false gives the root the container's layout params
            // without attaching it.
            rootView = inflater.inflate(R.layout.fragment_integral_list, container, false);
            // The hint toast appears only when the root is first inflated.
            Toast.makeText(getActivity(), "点击查看记录详情", Toast.LENGTH_SHORT).show();
        }

        mHeadView = inflater.inflate(R.layout.listview_head_investintegralrecords, null);
        // initView runs on every onCreateView, so each view creation also reposts the spinner and
        // starts a fresh page-1 refresh.
        initView(rootView);
        initEvent();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.cancelAll(this);
    }

    private void initView(View rootView) {
        setHasOptionsMenu(true);

        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("积分列表");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rflayout_myIntegral = (RefreshLayout) rootView.findViewById(R.id.rflayout_myIntegral);
        rflayout_myIntegral.setColorSchemeResources(R.color.MainButtonBackground, R.color.MainButtonBackground);
        rflayout_myIntegral.setBackgroundColor(getResources().getColor(R.color.gray_100));
        // Posting defers the spinner until the layout's message queue runs, after this setup
        // finishes.
        rflayout_myIntegral.post(new Runnable() {
            @Override
            public void run() {
                rflayout_myIntegral.setRefreshing(true);
            }
        });

        lv_myIntegral = (ListView) rootView.findViewById(R.id.lv_myIntegral);
        // A reused rootView's list keeps the header it already has.
        if (lv_myIntegral.getHeaderViewsCount() == 0)
            lv_myIntegral.addHeaderView(mHeadView);

        if (mAdapter == null) {
            holder = new InvestIntegralRecordsViewHolder();
            mAdapter = new BaseArrayAdapter<>(getActivity(), new BaseArrayAdapter.OnCreateViewHolderListener() {
                @Override
                public Object onCreateViewHolder() {
                    return new InvestIntegralRecordsViewHolder();
                }
            }, mDataList);
            // The adapter reaches the list only through rflayout_myIntegral.setAdapter, and only
            // when the first view is created.
            rflayout_myIntegral.setAdapter(mAdapter,lv_myIntegral);
        }
        onRefresh();
    }

    private void initData(int currentPage) {
        // For page 2 and user 15 this produces Default.mIntegralList followed by ?p=2&uid=15.
        StringBuilder str = new StringBuilder(Default.mIntegralList).append("?p=").append(currentPage).append("&uid=").append(mUserId);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, str.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LogUtil.i("response", response.toString());
                            int status = response.getInt("status");
                            String msg = response.getString("message");

                            if (status == 1) {
                                if (isRefresh) mDataList.clear();
                                JSONArray array = response.getJSONArray("data");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    int id = jsonObject.getInt("jid");
                                    // add_time is in seconds, so it is multiplied by 1000 to get
                                    // milliseconds. The kk pattern shows hours from 1 to 24, so a
                                    // record made at local midnight shows hour 24.
                                    String time = DateFormat.format("yyyy-MM-dd kk:mm:ss", jsonObject.getLong("add_time") * 1000).toString();
                                    int isAdd = jsonObject.getInt("type");
                                    String context = jsonObject.getString("info");
                                    long num = jsonObject.getLong("affect_integral");
                                    InvestIntegralRecords records = new InvestIntegralRecords(id, time, isAdd, context, num);
                                    mDataList.add(records);
                                }
                            } else {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                // A refused page is asked again by the next load.
                                if (!isRefresh) --IntegralListFragment.this.currentPage;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // This runs after a malformed answer as well, so the indicator that
                            // matches isRefresh is always cleared.
                            mAdapter.notifyDataSetChanged();
                            if (isRefresh)
                                rflayout_myIntegral.setRefreshing(false);
                            else
                                rflayout_myIntegral.setLoading(false);
                        }

                    }
                }, new CommonErrorListener(getActivity()) {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        if (isRefresh)
                            rflayout_myIntegral.setRefreshing(false);
                        else {
                            rflayout_myIntegral.setLoading(false);
                            // For example, a load moves currentPage from 2 to 3; if it fails the
                            // page goes back to 2, and the next load asks for page 3 again.
                            --IntegralListFragment.this.currentPage;
                        }
                    }
                });
        req.setTag(this);
        requestQueue.add(req);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 头部视图不对应任何记录
        if (position < 1 || position > mDataList.size()) return;
        Toast.makeText(getActivity(), "详情：" + mDataList.get(position - 1).getContext(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoad() {
        isRefresh = false;
        // Incrementing before the request means the first load after a refresh asks for page 2.
        ++currentPage;
        initData(currentPage);
    }

    @Override
    public void onRefresh() {
        // isRefresh is set before the request so its response clears the list. Resetting
        // currentPage after initData is harmless because the page is passed as 1 and the response
        // arrives later.
        isRefresh = true;
        initData(1);
        currentPage = 1;
    }

    private void initEvent() {
        rflayout_myIntegral.setOnLoadListener(this);
        rflayout_myIntegral.setOnRefreshListener(this);
        // The item listener is set on the ListView itself, so positions include the header row.
        lv_myIntegral.setOnItemClickListener(this);
    }
}
