/*
 * Shows the signed-in user's trade records as a paged list, loaded by form POST through Volley,
 * with a filter header that can be toggled on. The header holds one grid for the date range and
 * one for the trade type. onCreateView runs initView, then initData, then initEvent. initData
 * needs the list and refresh layout that initView looks up, and it starts the first refresh
 * itself. Pull-to-refresh, load-more and grid taps all go through getRecordsRequest and share one
 * success listener and one error listener. The shared fields mIsRefresh and mPage decide whether a
 * reply replaces or extends mDataList, and whether a failure rolls the page back. Tapping a row
 * opens a detail dialog for that record.
 */
package com.cytalia.cytalia.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.adapter.BaseArrayAdapter;
import com.cytalia.cytalia.adapter.TradeGridViewAdapter;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.entity.TradeRecords;
import com.cytalia.cytalia.entity.ui.TradeRecordsViewHolder;
import com.cytalia.cytalia.ui.MyGridView_ScrollView;
import com.cytalia.cytalia.ui.RefreshLayout;
import com.cytalia.cytalia.util.Default;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own pull-to-refresh, load-more and row-click listener; initEvent hands it to
 * the refresh layout and the list.
 */
public class TradeRecordsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener, AdapterView.OnItemClickListener {

    /**
     * Built in initData and used for every records request. Requests are tagged with this fragment
     * so that onDestroy can cancel them all at once.
     */
    private RequestQueue mRequestQueue;
    private Toolbar mToolBar;
    private RefreshLayout rflayout_TradeRecords;
    private TradeRecordsViewHolder viewHolder;
    private ListView lv_tradeRecords;
    private BaseArrayAdapter<TradeRecords,TradeRecordsViewHolder> mAdapter;
    private ArrayList<TradeRecords> mDataList;
    private View mView_headView,mView_Dialog;
    //GridView选项
    private String[] mDate={"全部","最近七天","1个月","3个月"};
    /**
     * Both label arrays are shown in array order, and a tapped position plus one is sent to the
     * server. For example, tapping "提现" at index 2 sends type=3, so reordering these entries
     * changes the codes that are posted.
     */
    private String[] mStyle={"全部","充值","提现","投资","收益","回收本金","其他"};
    private TradeGridViewAdapter mDateGridAdapter,mTypeGridAdapter;
    private MyGridView_ScrollView gr_TradeDate,gr_TradeType;
    //选项默认值
    private int mSelectDate=1;
    /**
     * Both selections are 1-based codes (grid position + 1); 1 selects the first entry of each
     * grid.
     */
    private int mSelectType=1;

    private LayoutInflater inflater;
    //标记
    private boolean mHasShowScreen;
    /**
     * Describes whichever request was issued last. The success listener reads it to choose between
     * clearing and appending, and the error listener reads it to decide whether to undo the page
     * increment.
     */
    private boolean mIsRefresh;
    /**
     * onLoad raises the page before its request goes out, onRefresh resets it to 1, and a failed
     * load-more lowers it again.
     */
    private int mPage=1;

    private View rootView;
    private ImageView empty;
    private String mAppToken;

    /**
     * Falls back to 0 when the preference is missing; it is posted as "uid".
     */
    private int mUserId;
    private Context context;
    private Response.Listener<String> mRecordsListener;
    private Response.ErrorListener mErrorListener;
    private AlertDialog.Builder builder;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means only the items from R.menu.mall remain in the menu.
        menu.clear();
        inflater.inflate(R.menu.mall, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            // The settings item toggles the filter header on and off. mHasShowScreen must stay in
            // step with the header, because onItemClick uses it to shift row positions.
            case com.cytalia.cytalia.R.id.settings:
                if (mHasShowScreen){
                    lv_tradeRecords.removeHeaderView(mView_headView);
                    mHasShowScreen=false;
                }else{
                    lv_tradeRecords.addHeaderView(mView_headView);
                    mHasShowScreen=true;
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept across view recreation. initView, initData and initEvent
        // still run again every time.
        if (rootView==null){
            rootView=inflater.inflate(R.layout.fragment_trade_records,container,false);
        }
        // The application context is what addDataForGridView passes to the grid adapters.
        context=getActivity().getApplicationContext();
        this.inflater=inflater;
        initView(rootView,inflater);
        initData();
        initEvent();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by this tag drops pending records requests, so their listeners do not run
        // against a destroyed fragment.
        mRequestQueue.cancelAll(this);
    }

    private void initEvent() {
        rflayout_TradeRecords.setOnLoadListener(this);
        rflayout_TradeRecords.setOnRefreshListener(this);
        lv_tradeRecords.setOnItemClickListener(this);
    }

    private void initView(View view, LayoutInflater inflater) {
        //初始化Toolbar
        setHasOptionsMenu(true);
        // The toolbar is installed as the activity's action bar, which is what makes
        // onCreateOptionsMenu's items appear on it.
        mToolBar= (Toolbar)view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolBar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("交易记录");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //初始化ListView
        empty = (ImageView) view.findViewById(R.id.empty);
        rflayout_TradeRecords=(RefreshLayout)view.findViewById(R.id.rflayout_TradeRecords);
        lv_tradeRecords=(ListView)view.findViewById(R.id.lv_tradeRecords);
        // Inflated without a parent so that it can be attached and detached as a ListView header
        // on demand; only once, as the reused rootView's list may still show it.
        if (mView_headView==null){
            mView_headView=inflater.inflate(R.layout.listview_head_traderecords,null);
            mHasShowScreen=false;
        }
        rflayout_TradeRecords.setColorSchemeResources(R.color.MainButtonBackground);
        rflayout_TradeRecords.setBackgroundColor(getResources().getColor(R.color.gray_100));

        //初始化GridView
        gr_TradeDate=(MyGridView_ScrollView)mView_headView.findViewById(R.id.gv_Trade_First);
        gr_TradeType= (MyGridView_ScrollView)mView_headView.findViewById(R.id.gv_Trade_Second);
        // New grid adapters are built on every view creation, so their highlighted entries start
        // over even though mSelectDate and mSelectType keep their values.
        addDataForGridView(context);
    }


    /**
     * Refreshes with the first grid entries (type 1, time 1), not with the current mSelectType and
     * mSelectDate.
     */
    private void refreshByAuto() {

        // Delegates to the two-argument form, which shows the spinner and then sends the page-1
        // request.
        refreshByAuto(1, 1);
    }

    private void refreshByAuto(int type, int time) {
        //开启顶部刷新栏
        rflayout_TradeRecords.post(new Runnable() {
            @Override
            public void run() {
                // setRefreshing is posted rather than called directly, so it runs on a later turn
                // of the UI loop, after the refresh layout has been set up.
                rflayout_TradeRecords.setRefreshing(true);
            }
        });
        Log.i("fragment","自动："+type+","+time);
        onRefresh(type,time);
    }

    private void initData() {
        // The credentials are read again on every view creation; getParams reads these fields when
        // the request is sent.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        mUserId=sharedPreferences.getInt("com.cytalia.oldranch.currentId",0);
        mAppToken=sharedPreferences.getString("com.cytalia.oldranch.currentAppToken",null);
        // The list, the adapter and its binding to the refresh layout are made only once per
        // fragment instance.
        if (mDataList==null)
            mDataList=new ArrayList<TradeRecords>();
        if (mAdapter ==null){
            mAdapter = new BaseArrayAdapter<TradeRecords, TradeRecordsViewHolder>(getActivity(), new BaseArrayAdapter.OnCreateViewHolderListener() {
                //重写ViewHolder创造方法
                @Override
                public Object onCreateViewHolder() {
                    return new TradeRecordsViewHolder();
                }
            },mDataList);

            //设置适配器
            rflayout_TradeRecords.setAdapter(mAdapter,lv_tradeRecords);
        }
        // Both listeners below are rebuilt on each initData call, and requests created afterwards
        // use the new ones.
        mRequestQueue=RequestQueueBuilder.getInstance(getActivity()).build();
        mErrorListener=new CommonErrorListener(getActivity()){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                rflayout_TradeRecords.setRefreshing(false);
                rflayout_TradeRecords.setLoading(false);
                // A failed load-more puts the page back so the next load asks for the same page
                // again. For example, page 2 becomes 3 in onLoad, and the failure returns it to 2.
                // A failed refresh leaves it at 1.
                if (!mIsRefresh) mPage--;
            }
        };
        mRecordsListener=new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    response = new String(response.getBytes("utf-8"),"utf-8");
                    JSONObject json = new JSONObject(response);
                    Log.d("fragment",json.toString());
                    //判断是否成功
                    if (json.getInt("status")==1){
                        // A resultCode of 3 (nothing on page 1) empties the list and reveals the
                        // empty image; any other reply hides it.
                        if (json.getInt("resultCode")==3){
                            empty.setVisibility(View.VISIBLE);
                            mDataList.clear();
                        }else {
                            empty.setVisibility(View.GONE);
                            JSONArray array = json.getJSONArray("list");
                            // A refresh replaces the list with page 1, while a load-more appends
                            // to what is already shown.
                            if(mIsRefresh){
                                mDataList.clear();
                            }
                            for(int i=0;i<array.length();i++){
                                // Each array element is turned into a TradeRecords object in reply
                                // order. mDataList is the adapter's backing list, so these
                                // additions appear after notifyDataSetChanged.
                                TradeRecords tradeRecords=new TradeRecords(array.getJSONObject(i));
                                mDataList.add(tradeRecords);
                            }
                        }

                    }else {
                        Toast.makeText(getActivity(),json.getString("message"),Toast.LENGTH_SHORT).show();
                    }


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // The finally block runs on success and on a parse failure alike, so both
                    // spinners stop and the list redraws either way.
                    mAdapter.notifyDataSetChanged();
                    rflayout_TradeRecords.setRefreshing(false);
                    rflayout_TradeRecords.setLoading(false);
                }
            }
        };
        refreshByAuto();
    }

    /**
     * type, time and page are final so the anonymous getParams can capture them. Volley calls
     * getParams when it sends the request and posts five form fields.
     */
    public Request getRecordsRequest(final int type, final int time,final int page) {
        Log.i("fragment","获取："+type+","+time);
        StringRequest recordsRequest=new StringRequest(Request.Method.POST, Default.TRANSACTION_RECORDS,mRecordsListener,
                mErrorListener){
            //重写getParams
            @Override
            protected Map<String,String> getParams() throws AuthFailureError{
                Map<String,String> map=new HashMap<String, String>();
                map.put("uid",""+mUserId);
                map.put("app_token",mAppToken);
                map.put("type",""+type);
                map.put("time",""+time);
                map.put("p",""+page);
                return map;
            }
        };
        // The tag is this fragment, which is what onDestroy cancels by.
        recordsRequest.setTag(this);
        return recordsRequest;
    }

    /**
     * 为交易记录筛选条目指定内容
     */
    private void addDataForGridView(Context context) {
        // Labels are added in array order, so each grid position equals its array index.
        mDateGridAdapter=new TradeGridViewAdapter(context);
        for(String str:mDate){
            mDateGridAdapter.addData(str);
        }
        gr_TradeDate.setAdapter(mDateGridAdapter);
        mTypeGridAdapter=new TradeGridViewAdapter(context);
        for (String str:mStyle){
            mTypeGridAdapter.addData(str);
        }
        gr_TradeType.setAdapter(mTypeGridAdapter);
        setGridViewListen();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoad() {
        // Load-more reuses the current filter selections, so extra pages match the filter that is
        // shown.
        Log.i("fragment","加载："+mSelectType+","+mSelectDate);
        onLoad(mSelectType,mSelectDate);
    }

    public void onLoad(int type, int time) {
        // The page is raised before the request is built, so the request carries the new value.
        mPage++;
        mIsRefresh=false;
        mRequestQueue.add(getRecordsRequest(type,time,mPage));

    }

    @Override
    public void onRefresh() {
        Log.i("fragment","刷新："+mSelectType+","+mSelectDate);
        onRefresh(mSelectType, mSelectDate);
    }

    private void onRefresh(int type, int time) {
        // The page is reset to 1, and mIsRefresh tells the reply to replace the list rather than
        // add to it.
        mIsRefresh=true;
        mPage=1;
        mRequestQueue.add(getRecordsRequest(type,time,1));
    }

    /**
     * GridView的点击事件
     */
    private void setGridViewListen() {
        gr_TradeDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击后将条目的position赋值给selectDate,用于提交给服务器
                mSelectDate=position+1;
                // A new date range refreshes from page 1 and keeps the type chosen in the other
                // grid.
                refreshByAuto(mSelectType,mSelectDate);
                mDateGridAdapter.setSelection(position);
                //更新适配器
                mDateGridAdapter.notifyDataSetChanged();
            }
        });
        gr_TradeType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectType=position+1;
                // A new type likewise refreshes from page 1 and keeps the current date selection.
                refreshByAuto(mSelectType,mSelectDate);
                mTypeGridAdapter.setSelection(position);
                mTypeGridAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 创建交易详情弹出框
     */
    private AlertDialog createDetailDialog(TradeRecords records) {

        // A new view is inflated for each dialog, using the inflater saved in onCreateView.
        mView_Dialog=inflater.inflate(R.layout.dialogview_traddeatails,null);
        TextView tv_trade_type=(TextView)mView_Dialog.findViewById(R.id.tv_trade_type);
        TextView tv_trade_num=(TextView)mView_Dialog.findViewById(R.id.tv_trade_num);
        TextView tv_trade_info=(TextView)mView_Dialog.findViewById(R.id.tv_trade_info);
        TextView tv_target_user_name=(TextView)mView_Dialog.findViewById(R.id.tv_target_user_name);
        tv_trade_info.setText(records.getmTradeContent());
        tv_trade_num.setText(records.getmTradeID()+"");
        tv_trade_type.setText(records.getmTradeStyle());
        tv_target_user_name.setText(records.getmTargetUserName());
        //创建弹出框
        builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("交易详情");
        builder.setView(mView_Dialog);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The positive button only dismisses; the dialog has no other action.
        return builder.create();
    }

    /**
     * ListView的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mHasShowScreen){
            //点击筛选头部时没有对应的记录
            if (position==0){
                return;
            }
            // While the filter header is shown it sits at list position 0, so every record row is
            // shifted down by one. For example, tapping position 3 opens mDataList.get(2).
            createDetailDialog(mDataList.get(position-1)).show();
        }else {
            // With no header, list positions map straight onto mDataList indexes.
            createDetailDialog(mDataList.get(position)).show();
        }
    }

}
