/*
 * Shows the repayment records of one investment in a paged list with pull-to-refresh and
 * load-more. The investment id comes from the host intent's "investmentId" extra, and each page is
 * fetched by GET from Default.REPAYMENT_RECORD with bid and p parameters. onRefresh and onLoad set
 * mIsRefresh and mPage before calling getData. The shared response listener uses mIsRefresh to
 * decide whether to clear the list before appending and which indicator to stop. The adapter wraps
 * mRepaymentRecord directly, so the listener changes that list and then notifies the adapter.
 */
package com.cytalia.cytalia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.adapter.BaseArrayAdapter;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.entity.InvestRecord;
import com.cytalia.cytalia.entity.ui.InvestRecordViewHolder;
import com.cytalia.cytalia.ui.RefreshLayout;
import com.cytalia.cytalia.util.Default;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepaymentListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener{
    private Toolbar toolbar;
    private RequestQueue mRequestQueue;
    private View rootView;
    private ListView mListView;
    private String mInvestmentId;
    private List<InvestRecord> mRepaymentRecord;

    //指明是上拉还是拉下刷新,来区分是clear还是追加
    private boolean mIsRefresh;
    //用来记录刷新的页数
    private int mPage;

    private RefreshLayout mRefreshLayout;
    /**
     * One listener instance serves every page request, so it reads mIsRefresh at response time and
     * not at request time.
     */
    Response.Listener<JSONObject> mListener;
    private Response.ErrorListener mErrorListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The setup steps run only on first inflation. A recreated view reuses the existing list,
        // listeners and data.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_list_refresh,container,false);
            findView(rootView);
            initEvent();
            initData();
        }
        return rootView;
    }

    private void findView(View view) {
        setHasOptionsMenu(true);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("还款记录");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.swipe_container);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange_500));
        mListView = (ListView) view.findViewById(R.id.list);
    }
    private void initEvent() {
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(this);
    }
    private void initData() {
        mInvestmentId = getActivity().getIntent().getStringExtra("investmentId");

        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();

        // This same list instance is given to the adapter, so it must be changed in place and
        // never reassigned.
        mRepaymentRecord = new ArrayList<>();
        final BaseArrayAdapter<InvestRecord,InvestRecordViewHolder> adapter =
                new BaseArrayAdapter<>(getActivity(), new BaseArrayAdapter.OnCreateViewHolderListener() {
                    @Override
                    public Object onCreateViewHolder() {
                        return new InvestRecordViewHolder();
                    }
                },mRepaymentRecord);

        mRefreshLayout.setAdapter(adapter,mListView);

        // Must precede onAutoRefresh, because onRefresh calls getData, which passes mListener and
        // mErrorListener into the request.
        initRequest(adapter);
        onAutoRefresh();
    }

    private void initRequest(final BaseArrayAdapter adapter) {
        mListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status = response.getInt("status");
                    if (status == 1) {
                        // The list is cleared only for a refresh that returned status 1. A failed
                        // refresh keeps the old rows.
                        if (mIsRefresh)
                            mRepaymentRecord.clear();

                        JSONArray investRecordArray = response.getJSONArray("data");
                        // Each array element becomes one InvestRecord. A JSONException partway
                        // through keeps the rows already appended.
                        for (int i = 0; i < investRecordArray.length(); i++) {
                            InvestRecord investRecord = new InvestRecord(investRecordArray.getJSONObject(i));
                            mRepaymentRecord.add(investRecord);
                        }
                    } else {
                        Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs for every parsed response, so the list is redrawn and
                    // the matching indicator stopped even when the status is not 1.
                    adapter.notifyDataSetChanged();
                    if (mIsRefresh)
                        mRefreshLayout.setRefreshing(false);
                    else
                        mRefreshLayout.setLoading(false);
                }
            }
        };

        mErrorListener = new CommonErrorListener(getActivity());
    }


    public void onAutoRefresh() {
        // The spinner is shown after a 100 ms delay, but onRefresh below starts the request right
        // away without waiting.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
            }
        }, 100);
        onRefresh();
    }

    private void getData(int page) {
        StringBuilder stringBuilder = new StringBuilder(Default.REPAYMENT_RECORD);
        stringBuilder.append("?bid=").append(mInvestmentId);
        // p carries mPage, which is 1 after a refresh and grows by one with each load.
        stringBuilder.append("&p=").append(mPage);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,stringBuilder.toString(),null,mListener,mErrorListener);
        mRequestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onRefresh() {
        mIsRefresh = true;
        mPage = 1;
        getData(mPage);
    }

    @Override
    public void onLoad() {
        mIsRefresh = false;
        // The page advances before the request: after a refresh on page 1, two loads request pages
        // 2 and 3.
        mPage++;
        getData(mPage);
    }
}
