/*
 * Lists comments in a RefreshLayout over a ListView whose BaseArrayAdapter draws mDataList through
 * CommentViewHolder rows. onRefresh and onLoad set the shared isRefresh flag and currentPage
 * before calling initData, and the asynchronous reply reads the flag to decide whether to clear
 * the list first. On status 1 the parsed comments are appended and a short page ends loading; on
 * every reply the adapter is notified and both the refresh and load indicators stop.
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
import com.cytalia.cytalia.entity.Comment;
import com.cytalia.cytalia.entity.ui.CommentViewHolder;
import com.cytalia.cytalia.ui.RefreshLayout;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表 from Default.COMMENT_LIST, 10 a page. Pull-to-refresh reloads page 1, and load-more
 * appends the next page until one comes back short.
 */
public class CommentListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        RefreshLayout.OnLoadListener {
    private RefreshLayout mRefreshLayout;
    private ListView mListView;
    private ArrayList<Comment> mDataList = new ArrayList<>();
    private BaseArrayAdapter<Comment, CommentViewHolder> mAdapter;
    private RequestQueue mRequestQueue;
    /**
     * Read in the reply handler when the response arrives, not when the request is sent, so it
     * reflects the most recent trigger.
     */
    private boolean isRefresh;
    /**
     * Holds the last page requested; onLoad raises it before sending, so the first load-more asks
     * for page 2.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRequestQueue = RequestQueueBuilder.getInstance(getActivity()).build();
        View v = inflater.inflate(R.layout.fragment_list_refresh, container, false);
        Toolbar mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("评论列表");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRefreshLayout = (RefreshLayout) v.findViewById(R.id.swipe_container);
        mRefreshLayout.setColorSchemeResources(R.color.MainButtonBackground);
        mListView = (ListView) v.findViewById(R.id.list);
        // The adapter shares mDataList, so the handler below changes that list in place and only
        // notifies the adapter.
        mAdapter = new BaseArrayAdapter<>(getActivity(), new BaseArrayAdapter.OnCreateViewHolderListener<CommentViewHolder>() {
            @Override
            public CommentViewHolder onCreateViewHolder() {
                // A fresh holder for each newly inflated row; recycled rows reuse the holder kept
                // as their tag.
                return new CommentViewHolder();
            }
        }, mDataList);
        mRefreshLayout.setAdapter(mAdapter, mListView);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(this);
        // Posted so the spinner is switched on after the layout is attached, rather than during
        // view creation.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
            }
        });
        // Calling setRefreshing does not invoke the refresh listener, so the first page is
        // requested directly here.
        onRefresh();
        return v;
    }

    private void initData(int page) {
        // The page goes in the query string, e.g. COMMENT_LIST?p=3 for the third page.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Default.COMMENT_LIST + "?p=" + page, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LogUtil.i("response", response.toString());
                            if (response.getInt("status") != 1) {
                                // The return still passes through the finally block, so the
                                // indicators stop even on a failed status.
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (isRefresh) {
                                // Old comments stay visible until the first page actually arrives,
                                // and are cleared only on success.
                                mDataList.clear();
                                mRefreshLayout.recoveryLoad();
                            }
                            JSONArray array = response.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                mDataList.add(new Comment().fromJson(array.getJSONObject(i)));
                            }
                            // 10 is the page size: a page of 7 ends loading at once, while a last
                            // page of exactly 10 leads to one more load that comes back empty, and
                            // that 0 < 10 ends it.
                            if (array.length() < 10) mRefreshLayout.onLoadFinish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs after success, a non-1 status and a parse error alike, so the
                            // indicators never stay on after a reply.
                            mAdapter.notifyDataSetChanged();
                            mRefreshLayout.setRefreshing(false);
                            mRefreshLayout.setLoading(false);
                        }
                    }
                }, new CommonErrorListener(getActivity()));
        mRequestQueue.add(request);
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        currentPage = 1;
        // After pages 1 to 3 have loaded, a refresh resets the page to 1, so the next load-more
        // asks for page 2 again.
        initData(1);
    }

    @Override
    public void onLoad() {
        isRefresh = false;
        // Prefix increment: with currentPage at 1 this requests page 2 and stores 2.
        initData(++currentPage);
    }
}
