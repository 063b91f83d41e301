/*
 * Supplies a GridView with plain TextView cells built in code, one for each string added through
 * addData, and paints the cell whose position equals the stored selection with the main button
 * colour and white text while the rest stay white with dark text. Neither addData nor setSelection
 * notifies the grid, so the cells change on screen only after the caller calls
 * notifyDataSetChanged or the grid lays out again.
 */
package com.cytalia.cytalia.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytalia.cytalia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter cells of a GridView: one text per cell, the selected cell (first by default) highlighted.
 */
public class TradeGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mDates = new ArrayList<>();
    /**
     * Not checked against the list size: a position outside 0..count-1 simply leaves every cell
     * unhighlighted.
     */
    private int mSelection = 0;

    public TradeGridViewAdapter(Context context) {
        mContext = context;
    }

    public void addData(String text) {
        mDates.add(text);
    }

    public void setSelection(int position) {
        mSelection = position;
    }

    @Override
    public int getCount() {
        return mDates.size();
    }

    @Override
    public Object getItem(int position) {
        return mDates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(mContext);
            // Converts 36dp to pixels for this screen's density, e.g. at density 2.0 the height is
            // 72 px; AbsListView.LayoutParams is used because the cell sits inside an AdapterView.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                    mContext.getResources().getDisplayMetrics());
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        // Text and both colours are set on every call, new or recycled, so a reused cell that was
        // highlighted loses the highlight when it is bound to another position.
        tv.setText(mDates.get(position));
        boolean selected = position == mSelection;
        tv.setBackgroundColor(mContext.getResources().getColor(selected ? R.color.MainButtonBackground : R.color.white));
        tv.setTextColor(mContext.getResources().getColor(selected ? R.color.white : R.color.black_800));
        return tv;
    }
}
