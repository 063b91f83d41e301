/*
 * Shows a pull-to-refresh, load-more list of investment records built from local placeholder data,
 * with no network use. onCreateView runs three steps in turn: initView makes the toolbar the
 * action bar and finds the RefreshLayout and ListView; initEvent registers this fragment for
 * refresh and load callbacks; initData fills mInvestRecordList with ten records and hands it,
 * through a BaseArrayAdapter, to the RefreshLayout. A pull-down only stops its spinner after five
 * seconds. A load-more appends three records to the same list after five seconds and notifies the
 * adapter.
 */
package com.cytalia.cytalia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.adapter.BaseArrayAdapter;
import com.cytalia.cytalia.entity.InvestRecord;
import com.cytalia.cytalia.entity.ui.InvestRecordViewHolder;
import com.cytalia.cytalia.ui.RefreshLayout;

import java.util.ArrayList;

/**
 * 投资记录 列表。分类 该fragment为投资列表
 */
public class InvestRecordListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener{

    private RefreshLayout mRefreshLayout;
    private ListView mListView;
    private BaseArrayAdapter<InvestRecord, InvestRecordViewHolder> mAdapter;
    private Toolbar mToolbar;
    /**
     * Backing list passed to the adapter in initData; onLoad appends to it and then calls
     * notifyDataSetChanged so the list view picks up the new rows.
     */
    ArrayList<InvestRecord> mInvestRecordList;

    public InvestRecordListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // initView must run first: initEvent and initData both use mRefreshLayout and mListView,
        // which it assigns.
        View v = inflater.inflate(R.layout.fragment_list_refresh, container, false);
        initView(v);
        initEvent();
        initData();


        return v;
    }

    /**
     * Handles the up arrow enabled in initView by navigating to the parent activity declared for
     * the host activity; every other item goes to the superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // 用户点击返回键，返回上一级
                NavUtils.navigateUpFromSameTask(getActivity());
                handled = true;
                break;

            default:
                // 不要忘记调用超类方法
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void initView(View v) {


        // The casts assume the host is an AppCompatActivity; the toolbar is installed as support
        // action bar first so that the title and up arrow set below apply to it.
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);// Set a
        // Toolbar
        // to
        // replace
        // the
        // ActionBar.
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setTitle("领取列表");
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);

        mRefreshLayout = (RefreshLayout) v.findViewById(R.id.swipe_container);
        mRefreshLayout.setColorSchemeResources(R.color.MainButtonBackground);
        mListView = (ListView) v.findViewById(R.id.list);


    }

    private void initEvent() {

        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(this);
    }

    @SuppressWarnings("unchecked")
    private void initData() {

        // A new list is made each time initData runs, so records appended by earlier loads are
        // dropped when the view is recreated.
        mInvestRecordList = new ArrayList<InvestRecord>();

        // temp
        for (int i = 0; i < 10; i++) {
            InvestRecord investRecord = new InvestRecord();
            investRecord.setInvestorName("demo_user");
            investRecord.setCurrentRate("10");
            investRecord.setInvestMoney(1000);
            investRecord.setBuyType(0);
            // The date is stored in whole seconds by integer division, e.g. 12,345,678 ms becomes
            // 12,345; all ten records get practically the same value.
            investRecord.setInvestDate(System.currentTimeMillis() / 1000);
            mInvestRecordList.add(investRecord);
        }

        // 初始化Adapter
        mAdapter = new BaseArrayAdapter<InvestRecord, InvestRecordViewHolder>(getActivity(),
                new BaseArrayAdapter.OnCreateViewHolderListener() {

                    @Override
                    public Object onCreateViewHolder() {
                        // Gives the adapter a fresh InvestRecordViewHolder each time it asks for
                        // one.
                        return new InvestRecordViewHolder();
                    }
                }, mInvestRecordList);

        // 设定Adapter到RefreshLayout
        mRefreshLayout.setAdapter(mAdapter, mListView);

    }



    @Override
    public void onRefresh() {

        // No data is reloaded: the runnable only hides the spinner, 5000 ms after the pull, on the
        // layout's UI thread.
        mRefreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                mRefreshLayout.setRefreshing(false);
            }
        }, 5000);
    }


    @Override
    public void onLoad() {
        mRefreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Each load-more adds three records, so the list grows 10, 13, 16 as loads
                // complete.
                for (int i = 0; i < 3; i++) {
                    InvestRecord investRecord = new InvestRecord();
                    investRecord.setInvestorName("demo_user");
                    investRecord.setCurrentRate("10");
                    investRecord.setInvestMoney(1000);
                    investRecord.setBuyType(0);
                    investRecord.setInvestDate(System.currentTimeMillis() / 1000);
                    mInvestRecordList.add(investRecord);
                }

                mAdapter.notifyDataSetChanged();
                // 更新数据后让出加载动画

                mRefreshLayout.setLoading(false);
            }
        }, 5000);

    }
}
