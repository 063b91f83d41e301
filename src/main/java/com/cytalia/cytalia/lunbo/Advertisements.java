/*
 * Builds a banner view from a JSON array of slides and drives it. initView parses image URLs and
 * titles and creates a ViewPager whose pages are ImageViews filled through RequestManager's shared
 * ImageLoader. It lays a translucent bar over the bottom edge, holding the title and one dot per
 * slide. The class listens to its own pager, so each page change updates the title and dots and,
 * while started, restarts the turn timer. start and stop post and cancel a repeating Runnable on a
 * Handler created with the object.
 */
package com.cytalia.cytalia.lunbo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cytalia.cytalia.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Home banner: a ViewPager of slider_data items {"img": url, "title": text}, with the current
 * title and one dot per item below; when auto-turning it moves on every period ms while started.
 */
public class Advertisements implements ViewPager.OnPageChangeListener {
    private Context mContext;
    private boolean mAutoTurn;
    private int mPeriod;
    private ViewPager mViewPager;
    private TextView mTitleTv;
    private List<String> mTitles = new ArrayList<>();
    private List<View> mDots = new ArrayList<>();
    private Handler mHandler = new Handler();
    private boolean mStarted;

    /**
     * Moves one page forward, wrapping from the last slide to the first (with 3 slides: 0, 1, 2,
     * 0), then posts itself again after period ms. With zero or one slide it only reposts.
     */
    private Runnable mTurnTask = new Runnable() {
        @Override
        public void run() {
            int count = mTitles.size();
            if (count > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count);
            }
            mHandler.postDelayed(this, mPeriod);
        }
    };

    /**
     * period is the postDelayed delay in milliseconds, both before the first turn and between
     * turns. With autoTurn false, start marks the banner started but never posts the task.
     */
    public Advertisements(Context context, boolean autoTurn, LayoutInflater inflater, int period) {
        mContext = context;
        mAutoTurn = autoTurn;
        mPeriod = period;
    }

    /**
     * Must run before start, stop or any page callback, since they use the pager and title view
     * created here. Non-object entries are skipped and a missing img or title becomes an empty
     * string, so urls and mTitles stay index-aligned.
     */
    public View initView(JSONArray sliders) {
        FrameLayout root = new FrameLayout(mContext);
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(160)));

        final List<String> urls = new ArrayList<>();
        for (int i = 0; i < sliders.length(); i++) {
            JSONObject item = sliders.optJSONObject(i);
            if (item == null) continue;
            urls.add(item.optString("img"));
            mTitles.add(item.optString("title"));
        }

        mViewPager = new ViewPager(mContext);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(mContext);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each instantiated page issues a new request through the shared loader, showing
                // ic_loading until it answers and ic_error if it fails. RequestManager.init must
                // have run first, or the loader is null.
                RequestManager.getImageLoader().get(urls.get(position),
                        ImageLoader.getImageListener(iv, R.drawable.ic_loading, R.drawable.ic_error));
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(this);
        root.addView(mViewPager);

        // 底部：标题 + 指示点
        LinearLayout bar = new LinearLayout(mContext);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x66000000);
        bar.setPadding(dp(8), dp(4), dp(8), dp(4));
        mTitleTv = new TextView(mContext);
        mTitleTv.setTextColor(Color.WHITE);
        mTitleTv.setSingleLine(true);
        // Zero width with weight 1 gives the title all the width the dots leave.
        bar.addView(mTitleTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        for (int i = 0; i < urls.size(); i++) {
            View dot = new View(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(4);
            bar.addView(dot, lp);
            mDots.add(dot);
        }
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Paints the title and dots for page 0 directly. mStarted is still false here, so this
        // call does not start the timer; the start call below does.
        onPageSelected(0);
        start();
        return root;
    }

    public void start() {
        // Removing first means a restart cancels the pending turn rather than queuing a second one
        // beside it.
        mHandler.removeCallbacks(mTurnTask);
        mStarted = true;
        if (mAutoTurn) {
            mHandler.postDelayed(mTurnTask, mPeriod);
        }
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mTurnTask);
    }

    @Override
    public void onPageSelected(int position) {
        if (position < mTitles.size()) {
            mTitleTv.setText(mTitles.get(position));
        }
        for (int i = 0; i < mDots.size(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == position ? Color.WHITE : Color.GRAY);
            mDots.get(i).setBackground(shape);
        }
        // 手动翻页后重新计时
        if (mStarted) {
            start();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }
}
