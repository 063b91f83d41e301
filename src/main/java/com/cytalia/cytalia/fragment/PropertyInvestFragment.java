/*
 * Shows a pull-to-refresh, load-more list of items fetched from Default.mProjectList with type 2,
 * one page per request. onRefresh and onLoad adjust pageCount and isRefresh, then initData issues
 * a GET. Its response appends parsed PropertyInvest items to dateList, clearing the list first on
 * a refresh. The adapter wraps dateList itself, so notifying it after each response redraws the
 * list. Tapping an item opens the details screen with tag 2 and that item's id.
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
import com.cytalia.cytalia.entity.PropertyInvest;
import com.cytalia.cytalia.entity.ui.PropertyInvestViewHolder;
import com.cytalia.cytalia.ui.RefreshLayout;
import com.cytalia.cytalia.util.Default;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyInvestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnLoadListener,AdapterView.OnItemClickListener {
    private View rootView;
    private ListView lv_propertyInvest;
    private RefreshLayout rflayout_propertyInvest;
    private BaseArrayAdapter<PropertyInvest,PropertyInvestViewHolder>adapter;
    /**
     * Shared by the adapter and the click handler, so a position in the list view maps straight to
     * an index here.
     */
    private ArrayList<PropertyInvest>dateList = new ArrayList<>();
    private PropertyInvestViewHolder propertyInvestViewHolder;
    /**
     * Page last requested; it starts at 1 and is reset to 1 on every refresh.
     */
    private int pageCount = 1;
    private boolean isRefresh;//判断是上拉加载更多还是刷新
    /**
     * Stays true until the first response is handled, which keeps onResume from starting a second
     * load while the initial one is pending.
     */
    private boolean isFirst  =true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(rootView == null){
            rootView =inflater.inflate(R.layout.fragment_property_invest,null);
        }
        initView(rootView);
        initEvent();
        return rootView;
    }
    private void initView(View v){
        rflayout_propertyInvest = (RefreshLayout)v.findViewById(R.id.rflayout_propertyInvest);
        lv_propertyInvest = (ListView)v.findViewById(R.id.lv_propertyInvest);
        rflayout_propertyInvest.setColorSchemeResources(R.color.MainButtonBackground);
        rflayout_propertyInvest.setBackgroundColor(getResources().getColor(R.color.gray_100));
        // Posting lets the layout attach before the spinner is shown and the first page is
        // requested.
        rflayout_propertyInvest.post(new Runnable() {
            @Override
            public void run() {
                rflayout_propertyInvest.setRefreshing(true);
                onRefresh();
            }
        });
        setAdapter();
    }
    private void initEvent(){
        rflayout_propertyInvest.setOnRefreshListener(this);
        rflayout_propertyInvest.setOnLoadListener(this);
        lv_propertyInvest.setOnItemClickListener(this);
    }
    /**
     * For example, type "2" and page 3 give url?type=2&p=3.
     */
    private void initData(String url,String type ,int page){
        StringBuilder stringBuilder = new StringBuilder(url).append("?type=").
                append(type).append("&p=").append(String.valueOf(page));
        Log.d("response",stringBuilder.toString());
        RequestQueue requestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, stringBuilder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            int status = jsonObject.getInt("status");
                            String message = jsonObject.getString("message");
                            if(status==1){
                                // The old items are cleared only once a refresh succeeds, so a
                                // failed refresh keeps the items already shown.
                                if(isRefresh){
                                    dateList.clear();
                                }
                                JSONArray jsonArray = jsonObject.getJSONArray("borrow_data");
                                for (int i = 0;i < jsonArray.length();i++){
                                    JSONObject itemJson = jsonArray.getJSONObject(i);
                                    PropertyInvest propertyInvest = new PropertyInvest();
                                    // The value returned by fromJson is what gets added, not the
                                    // instance created on the line above.
                                    propertyInvest = propertyInvest.fromJson(itemJson);
                                    dateList.add(propertyInvest);
                                }
                            }
                        } catch (JSONException e) {
                            // malformed response: keep the current list
                        }finally {
                            // Runs for every response that reaches this listener, including a
                            // non-1 status or bad JSON, so the spinners stop and isFirst is
                            // cleared.
                            isFirst = false;
                            adapter.notifyDataSetChanged();
                            rflayout_propertyInvest.setRefreshing(false);
                            rflayout_propertyInvest.setLoading(false);
                        }
                    }
                }, new CommonErrorListener(getActivity()) {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        rflayout_propertyInvest.setRefreshing(false);
                        rflayout_propertyInvest.setLoading(false);
                        // Undoes the increment from onLoad so the next load asks for the same page
                        // again. For example, with page 2 shown, a load tries 3, fails and falls
                        // back to 2, so the next load tries 3 again. A refresh has already set the
                        // page to 1 and needs no undo. This path does not clear isFirst.
                        if (!isRefresh) pageCount--;
                    }
                });

        requestQueue.add(jsonObjectRequest);


    }

    @Override
    public void onLoad() {
        // Incremented before the request; the error listener rolls it back if the request fails.
        pageCount++;
        isRefresh = false;
        initData(Default.mProjectList,"2",pageCount);
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        pageCount = 1;
        initData(Default.mProjectList,"2",pageCount);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(),CompanyInvestDeatailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("InvestTag",2);
        bundle.putString("InvestId",dateList.get(position).getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }
    private void setAdapter(){
        // Created once and reused across view recreation, since it keeps wrapping the same
        // dateList.
        if(adapter==null){
            adapter = new BaseArrayAdapter<>(getActivity(),
                    new BaseArrayAdapter.OnCreateViewHolderListener() {
                        @Override
                        public Object onCreateViewHolder() {
                            return new PropertyInvestViewHolder();
                        }
                    }, dateList);
        }
        rflayout_propertyInvest.setAdapter(adapter, lv_propertyInvest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first response, each return to the screen reloads page 1. If the first load
        // failed, isFirst stays true, so resuming does nothing until a later refresh or load gets
        // a response.
        if (!isFirst) {
            onRefresh();
        }
    }
}
