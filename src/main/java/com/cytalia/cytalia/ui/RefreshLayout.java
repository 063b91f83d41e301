/*
 * SwipeRefreshLayout that also watches the ListView given to setAdapter; until that call, loading
 * does nothing because every path checks mListView. Scroll callbacks funnel into loadIfAtBottom,
 * which sets mLoading, shows the footer and calls the listener. The caller ends the cycle with
 * setLoading(false), or with onLoadFinish once the data runs out. One TextView footer is reused
 * for both messages.
 */
package com.cytalia.cytalia.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-to-refresh that also loads more: when the user scrolls its ListView to the last row,
 * OnLoadListener.onLoad runs once, with a "加载中..." footer, until setLoading(false).
 * onLoadFinish stops further loads ("没有更多数据了") until recoveryLoad.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private ListView mListView;
    private OnLoadListener mOnLoadListener;
    private TextView mFooterView;
    private boolean mLoading;
    private boolean mLoadFinished;
    /**
     * Last reported scroll state. onScroll consults it to ignore the calls a ListView makes while
     * idle.
     */
    private int mScrollState = SCROLL_STATE_IDLE;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        mFooterView.setPadding(padding, padding, padding, padding);
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    /**
     * Stores the list, sets its adapter and replaces any scroll listener already on it with this
     * layout.
     */
    public void setAdapter(ListAdapter adapter, ListView listView) {
        mListView = listView;
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    public void setLoading(boolean loading) {
        // Repeating the current value is ignored. Ending a load keeps the footer when onLoadFinish
        // has already run, so its end message stays visible.
        if (mListView == null || loading == mLoading) return;
        mLoading = loading;
        if (loading) {
            showFooter("加载中...");
        } else if (!mLoadFinished) {
            mListView.removeFooterView(mFooterView);
        }
    }

    /** Allows loading more again, e.g. after a refresh. */
    public void recoveryLoad() {
        mLoadFinished = false;
        // While a load is running, the footer keeps its loading text and is removed by the later
        // setLoading(false).
        if (mListView != null && !mLoading) {
            mListView.removeFooterView(mFooterView);
        }
    }

    /** No more data: loading more stops until recoveryLoad. */
    public void onLoadFinish() {
        mLoadFinished = true;
        if (mListView != null) {
            showFooter("没有更多数据了");
        }
    }

    private void showFooter(String text) {
        mFooterView.setText(text);
        // The footer is added, not selectable, only when the list has no footer yet; otherwise
        // only its text changes.
        if (mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mFooterView, null, false);
        }
    }

    private void loadIfAtBottom() {
        // Skips while a load or refresh is running, after onLoadFinish, with no listener, and on
        // an empty list.
        if (mOnLoadListener == null || mLoading || mLoadFinished || isRefreshing()
                || mListView == null || mListView.getCount() == 0) {
            return;
        }
        // With 20 rows and no footer, getCount is 20, so loading starts once position 19 is
        // visible.
        if (mListView.getLastVisiblePosition() >= mListView.getCount() - 1) {
            // mLoading is set before onLoad, so scroll callbacks during the listener's work cannot
            // start a second load.
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            loadIfAtBottom();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only while the user scrolls, so a short list does not load by itself.
        if (mScrollState != SCROLL_STATE_IDLE) {
            loadIfAtBottom();
        }
    }
}
