/*
 * Shows a list of financing items under a header of four image buttons. On the first view creation
 * it builds the header and list, attaches an adapter over mDataList, requests the project list and
 * wires the listeners. Once the first answer has arrived, every resume and every pull-to-refresh
 * sends the request again with isRefresh set, so the next answer replaces the rows. Each answer
 * parses borrow_data into Financing objects plus a parallel list of borrow_type strings, then
 * hides the loading bar, shows the list and stops the spinner. Header buttons open
 * MoneyManagerActivity at a page index, and rows open a details activity with a type tag and an
 * id.
 */
package com.cytalia.cytalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.activity.CompanyInvestDeatailsActivity;
import com.cytalia.cytalia.activity.MoneyManagerActivity;
import com.cytalia.cytalia.adapter.BaseArrayAdapter;
import com.cytalia.cytalia.common.CommonErrorListener;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.entity.Financing;
import com.cytalia.cytalia.entity.ui.CompanyViewHolder;
import com.cytalia.cytalia.util.Default;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_second extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ListView myLv_tuijian; // 四个推荐项目
    private View mHeaderView;
    private ImageButton rl_CompanyInvest, rl_DisperseInvest, rl_FlexibleInvest, rl_DebentureInvest;
    private RelativeLayout rl_content;
    private View rootView;
    private RequestQueue mRequestQueue;
    /**
     * progressBar6 is made visible by onRefresh and hidden again when either the answer or the
     * error arrives.
     */
    private ProgressBar progressBar5, progressBar6; // 内容和刷新时的加载条

    private BaseArrayAdapter<Financing, CompanyViewHolder> adapter;
    /**
     * isRefresh starts false, so the request from onCreateView appends to the empty list; after
     * onRefresh sets it, every later answer clears the list before filling it. isFirst stays true
     * until the first answer is handled, which keeps onResume from refreshing while that first
     * request is still pending.
     */
    private boolean isRefresh, isFirst = true;
    private List<Financing> mDataList;
    /**
     * Matched to mDataList by index: element i holds the borrow_type of the Financing at index i,
     * which onItemClick turns into the details tag.
     */
    private List<String> mTypeList;
    private SwipeRefreshLayout swipe;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_noselect, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reassigned on every onCreateView call, including calls that reuse the existing rootView.
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_second, null);
            // initView creates the ListView that initAdapter attaches to. The response callbacks
            // use the adapter, progressBar6 and swipe, all of which exist before the request is
            // sent.
            initView(rootView);
            initAdapter();
            // 请求项目列表
            getData(Default.mProjectList, 10);
            initEvent();
        }
        return rootView;
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // The four header buttons differ only in the currentPage extra: imageView1 sends 0,
        // imageView2 sends 1, imageView3 sends 2 and imageView4 sends 3.
        switch (v.getId()) {
            case R.id.imageView4:// 短期融资券
                Intent intentDebenture = new Intent(getActivity(), MoneyManagerActivity.class);
                intentDebenture.putExtra("currentPage", 3);
                startActivity(intentDebenture);
                break;
            case R.id.imageView1: // 公司贷
                Intent intentCompany = new Intent(getActivity(), MoneyManagerActivity.class);
                intentCompany.putExtra("currentPage", 0);
                startActivity(intentCompany);
                break;
            case R.id.imageView2:// 分散贷
                Intent intentDisperse = new Intent(getActivity(), MoneyManagerActivity.class);
                intentDisperse.putExtra("currentPage", 1);
                startActivity(intentDisperse);
                break;
            case R.id.imageView3:// 活期通宝
                Intent intentFlexible = new Intent(getActivity(), MoneyManagerActivity.class);
                intentFlexible.putExtra("currentPage", 2);
                startActivity(intentFlexible);
                break;
            default:
                break;
        }

    }

    private void initView(View v) {
        setHasOptionsMenu(true);

        // The header comes from its own layout, which is why its buttons are looked up on
        // mHeaderView and not on the root view.
        mHeaderView = getActivity().getLayoutInflater().inflate(
                R.layout.layout_finance_list_header, null);
        // button开始
        rl_CompanyInvest = (ImageButton) mHeaderView.findViewById(R.id.imageView1);
        rl_DisperseInvest = (ImageButton) mHeaderView.findViewById(R.id.imageView2);
        rl_FlexibleInvest = (ImageButton) mHeaderView.findViewById(R.id.imageView3);
        rl_DebentureInvest = (ImageButton) mHeaderView.findViewById(R.id.imageView4);

        // 下方的listview
        myLv_tuijian = (ListView) v.findViewById(R.id.myLv_tuijian);
        swipe = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeResources(R.color.MainButtonBackground);
        // getDimension returns pixels as a float, which the cast truncates to whole pixels.
        myLv_tuijian.setDividerHeight((int) getResources().getDimension(R.dimen.content_padding));
        // The header becomes position 0 of the ListView, so data rows start at position 1. It is
        // added here, before initAdapter sets the adapter, which is the order older ListView
        // versions require.
        myLv_tuijian.addHeaderView(mHeaderView);

        progressBar6 = (ProgressBar) v.findViewById(R.id.progressBar6);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        myLv_tuijian.setOnItemClickListener(this);
        rl_CompanyInvest.setOnClickListener(this);
        rl_DisperseInvest.setOnClickListener(this);
        rl_FlexibleInvest.setOnClickListener(this);
        rl_DebentureInvest.setOnClickListener(this);
    }

    /**
     * 实体类的适配器
     */

    public void initAdapter() {
        // The adapter keeps a reference to mDataList. Responses change that list in place and then
        // call notifyDataSetChanged.
        mDataList = new ArrayList<>();
        if (adapter == null) {
            adapter = new BaseArrayAdapter<>(getActivity(), new BaseArrayAdapter.OnCreateViewHolderListener() {
                @Override
                public Object onCreateViewHolder() {
                    return new CompanyViewHolder();
                }
            }, mDataList);
            myLv_tuijian.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void getData(String url, int RequestPages) {
        // mTypeList is recreated on every request, but mDataList is emptied only when isRefresh is
        // set, so the two can differ in length. onItemClick checks the bounds of both.
        mTypeList = new ArrayList<>();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // With any other status nothing is added and no message is shown, but
                            // the finally block still reveals the list and ends the loading state.
                            if (response.getInt("status") == 1) {
                                // 判断是否是刷新
                                if (isRefresh) mDataList.clear();
                                JSONArray mJsonArray = response.getJSONArray("borrow_data");
                                // 遍历Json数据，将每次获得的值保存起来
                                for (int i = 0; i < mJsonArray.length(); i++) {
                                    JSONObject mJB = mJsonArray.getJSONObject(i);
                                    Financing mFinancing = new Financing();
                                    // If borrow_type is missing from an item, getString throws
                                    // after this Financing has already been added, leaving
                                    // mDataList one longer than mTypeList. The loop also stops at
                                    // that item, so earlier items in the same answer stay in the
                                    // list.
                                    mFinancing.fromJson(mJB);
                                    mDataList.add(mFinancing);
                                    mTypeList.add(mJB.getString("borrow_type"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            swipe.setRefreshing(false);
                        } finally {
                            progressBar6.setVisibility(View.GONE);
                            myLv_tuijian.setVisibility(View.VISIBLE);
                            // From now on onResume refreshes the list each time the fragment comes
                            // back.
                            isFirst = false;
                            adapter.notifyDataSetChanged();
                            swipe.setRefreshing(false);
                        }
                    }
                }, new CommonErrorListener(getActivity()) {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        progressBar6.setVisibility(View.GONE);
                        myLv_tuijian.setVisibility(View.VISIBLE);
                        swipe.setRefreshing(false);
                    }
                });
        mRequestQueue.add(jsonObjectRequest);
    }

    // 点击item的监听器
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 头部视图不对应任何项目
        if (position < 1 || position > mTypeList.size() || position > mDataList.size()) return;
        Intent intent = new Intent(getActivity(), CompanyInvestDeatailsActivity.class);
        Bundle bundle = new Bundle();
        String investTag = mTypeList.get(position - 1);
        // Only the exact strings are matched: borrow_type "7" gives tag 2, "6" gives tag 1, and
        // any other value gives tag 3.
        if (investTag.equals("7")) investTag = "2";
        else if (investTag.equals("6")) investTag = "1";
        else investTag = "3";
        bundle.putInt("InvestTag", Integer.valueOf(investTag));
        bundle.putString("InvestId", mDataList.get(position - 1).getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is hidden on every resume and shown again in the response's finally block,
        // or by the error listener when the request fails.
        myLv_tuijian.setVisibility(View.INVISIBLE);
        // While the first request is still pending, the list stays invisible until that request's
        // response or error shows it.
        if (!isFirst) onRefresh();
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        // The loading bar goes up together with the swipe spinner, and both are cleared by the
        // response or error callback.
        progressBar6.setVisibility(View.VISIBLE);
        getData(Default.mProjectList, 10);
    }

}
