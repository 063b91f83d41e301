/*
 * Loads one item's investment records page by page from the server with Volley and shows them,
 * under a header row, in a pull-to-refresh, load-more list. onCreateView reads mTag and mId from
 * the host activity's intent and builds the request queue. initView then sets up the toolbar and
 * list, attaches the adapter, shows the spinner and calls onRefresh directly, and initEvent
 * registers the refresh and load listeners. onRefresh and onLoad set isRefresh and pageCount, then
 * call initData, which enqueues one of two GET requests whose listeners parse the JSON into
 * mDataList, notify the adapter and stop both animations. Every request is tagged with the
 * fragment so onDestroy can cancel it.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.adapter.BaseArrayAdapter;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.entity.InvestRecords;
import com.cytalia.cytalia.entity.ui.InvestRecordsViewHolder;
import com.cytalia.cytalia.ui.RefreshLayout;
import com.cytalia.cytalia.util.Default;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 债权转让详情-投资记录  的碎片
 */
public class InvestRecordsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    private Toolbar mToolbar;
    //请求队列
    private RequestQueue mRequestQueue;
    private RefreshLayout rflayout_InvestRecords;
    private ListView lv_InvestRecords;
    private InvestRecordsViewHolder mViewHolder;
    private BaseArrayAdapter<InvestRecords, InvestRecordsViewHolder> mAdapter;
    private ArrayList<InvestRecords> mDataList = new ArrayList<InvestRecords>();
    /**
     * Page of the latest request: set to 1 by onRefresh, raised by onLoad, and lowered again when
     * a load-more fails.
     */
    private int pageCount = 1;
    /**
     * Inflated only on the first onCreateView, so a later call returns the same view with its list
     * and header already set up.
     */
    private View rootView;
    private View mListViewHead;
    private int mTag;
    /**
     * Sent as the bid query parameter of both request URLs.
     */
    private String mId;
    /**
     * Set just before each request: true makes the response replace mDataList, false appends to
     * it.
     */
    private boolean isRefresh ;

    public InvestRecordsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A value of 4 selects the mDebentureDebDetail request in initData; any other value,
        // including the default 0, selects mCompanyInvestRecords.
        mTag = getActivity().getIntent().getIntExtra("mTag", 0);
        mId = getActivity().getIntent().getStringExtra("mId");
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_invest_records, container,
                    false);
        }
        // Inflated anew on each call, but addAdapter attaches it only when the list has no header
        // yet.
        mListViewHead = inflater.inflate(R.layout.listview_head_investrecords, null);
        initView(rootView);
        initEvent();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by the fragment tag keeps any pending response or error listener from running
        // after destruction and touching the views or mAdapter.
        mRequestQueue.cancelAll(this);
    }


    private void initView(View v) {
        setHasOptionsMenu(true);
        //加载ToolBar
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("投资记录");
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);

        //加载控件
        rflayout_InvestRecords = (RefreshLayout) v.findViewById(R.id.rflayout_InvestRecords);
        lv_InvestRecords = (ListView) v.findViewById(R.id.lv_InvestRecords);
        lv_InvestRecords.setDividerHeight(0);
        rflayout_InvestRecords.setColorSchemeResources(R.color.MainButtonBackground);
        rflayout_InvestRecords.setBackgroundColor(getResources().getColor(R.color
                .gray_200));

        //显示刷新动画
        rflayout_InvestRecords.post(new Runnable() {
            @Override
            public void run() {
                // Run through post, so the spinner is switched on in a later pass of the UI
                // thread, after the view built here has been attached and laid out.
                rflayout_InvestRecords.setRefreshing(true);
            }
        });

        // The adapter must exist before onRefresh, because every response listener calls
        // mAdapter.notifyDataSetChanged.
        addAdapter();
        //开始刷新数据
        onRefresh();
    }

    /**
     * Builds both request URLs and both request objects on every call, but enqueues only one,
     * chosen by mTag. With p = 2 and mId "15" the first URL is Default.mCompanyInvestRecords +
     * "?p=2&bid=15".
     */
    private void initData(int p) {
        StringBuilder strBuild = new StringBuilder(Default.mCompanyInvestRecords).append
                ("?p=").append(p).append
                ("&bid=")
                .append(mId);

        // Either request's failure stops both animations and asks a failed page again.
        Response.ErrorListener errorListener = new CommonErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                rflayout_InvestRecords.setRefreshing(false);
                rflayout_InvestRecords.setLoading(false);
                // Only a load-more is undone: e.g. a failed page 3 leaves pageCount at 2, so the
                // next onLoad raises it back to 3.
                if (!isRefresh) pageCount--;
            }
        };

        //发送请求
        JsonObjectRequest investRecordsRequest = new JsonObjectRequest(Request.Method.GET, strBuild.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    //在下拉刷新时给mDaleList 赋初值  下拉刷新的性质决定的
                    if (isRefresh) {
                        // The list is cleared before the status is checked, so a refresh whose
                        // response has a status other than 1 leaves the list empty.
                        mDataList.clear();
                        rflayout_InvestRecords.recoveryLoad();
                    }
                    if (jsonObject.getInt("status") == 1) {
                        // Each entry must carry add_time, user_name and investor_capital as
                        // strings and is_auto as an int; a missing key throws JSONException, which
                        // ends the loop with the earlier entries already added.
                        JSONArray ja = jsonObject.getJSONArray("data");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject mJb = ja.getJSONObject(i);
                            String investTime = mJb.getString("add_time");
                            String investMan = mJb.getString("user_name");
                            String investMoney = mJb.getString("investor_capital");
                            int isSplit = mJb.getInt("is_auto");
                            InvestRecords record = new InvestRecords(investTime, investMan, 0,investMoney, isSplit);
                            mDataList.add(record);
                        }
                    } else {
                        // On a status other than 1, onLoadFinish is called on the layout and the
                        // server's message field is shown as a toast.
                        rflayout_InvestRecords.onLoadFinish();
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged; the finally block still notifies the adapter
                    // and stops both the pull-down spinner and the load-more animation, so neither
                    // stays on.
                    e.printStackTrace();
                } finally {
                    //刷新视图
                    mAdapter.notifyDataSetChanged();
                    ////如果有下拉刷新  停止刷新
                    rflayout_InvestRecords.setRefreshing(false);
                    ////如果有加载动画  停止动画
                    rflayout_InvestRecords.setLoading(false);
                }

            }
        }, errorListener);  //请求通用错误处理


        //发送投资记录的的请求
        StringBuilder mBuilder = new StringBuilder(Default.mDebentureDebDetail).append("?p=").append(pageCount)
                .append("&bid=").
                        append(mId);
        // Differs from investRecordsRequest in its array key ("investlog") and name key ("investor_uname");
        // pageCount equals p in every shown call.
        JsonObjectRequest mRequestDebCompany = new JsonObjectRequest(Request.Method.GET, mBuilder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    //在下拉刷新时给mDaleList 赋初值  下拉刷新的性质决定的
                    if (isRefresh) {
                        // Same flow as the first listener, except that a refresh does not call
                        // recoveryLoad and a non-1 status does not call onLoadFinish.
                        mDataList.clear();
                    }
                    if (jsonObject.getInt("status") == 1) {
                        JSONArray ja = jsonObject.getJSONArray("investlog");
                        for (int i = 0; i < ja.length(); i++) {

                            JSONObject mJb = ja.getJSONObject(i);
                            String investTime = mJb.getString("add_time");
                            String investMan = mJb.getString("investor_uname");
                            String investMoney = mJb.getString("investor_capital");
                            int isSplit = mJb.getInt("is_auto");
                            InvestRecords record = new InvestRecords(investTime, investMan, 0,investMoney, isSplit);
                            mDataList.add(record);

                        }
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    //刷新视图
                    mAdapter.notifyDataSetChanged();
                    ////如果有下拉刷新  停止刷新
                    rflayout_InvestRecords.setRefreshing(false);
                    ////如果有加载动画  停止动画
                    rflayout_InvestRecords.setLoading(false);

                }

            }
        }, errorListener);  //请求通用错误处理


        // Both requests share the fragment as tag, so cancelAll(this) reaches whichever one was
        // enqueued.
        investRecordsRequest.setTag(this);
        mRequestDebCompany.setTag(this);
        if (mTag==4){
            mRequestQueue.add(mRequestDebCompany);
        }else {
            mRequestQueue.add(investRecordsRequest);
        }
    }

    private void initEvent() {
        rflayout_InvestRecords.setOnLoadListener(this);
        rflayout_InvestRecords.setOnRefreshListener(this);
    }

    @Override
    public void onLoad() {
        // isRefresh must be false before initData so the response appends rather than replaces;
        // right after the first page, this asks p = 2.
        isRefresh = false;
        pageCount++;
        initData(pageCount);
    }

    @Override
    public void onRefresh() {
        // Resets to page 1 and marks the response to replace mDataList; initView also calls this
        // directly for the first load.
        isRefresh = true;
        pageCount = 1;
        initData(pageCount);
    }

    private void addAdapter() {

        // 初始化viewholder
        mViewHolder = new InvestRecordsViewHolder();


        // 初始化数据适配器
        mAdapter = new BaseArrayAdapter<InvestRecords, InvestRecordsViewHolder>(
                this.getActivity(), new BaseArrayAdapter.OnCreateViewHolderListener() {

            @Override
            public Object onCreateViewHolder() {
                // 返回的viewHolder会传入重写方法里的convertView.getTag()
                return new InvestRecordsViewHolder();
            }

        }, mDataList);

        // The header occupies list position 0, so adapter rows start at position 1. A reused
        // rootView's list keeps the header it already has.
        if (lv_InvestRecords.getHeaderViewsCount() == 0)
            lv_InvestRecords.addHeaderView(mListViewHead);

        rflayout_InvestRecords.setAdapter(mAdapter, lv_InvestRecords);



	}
}
