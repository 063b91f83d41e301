/*
 * Binds an AdoptInfo item into one row of the item_adopt layout. onCreateViewHolder looks up and
 * caches the row's views once and returns this. onBindViewHolder then writes an item's values into
 * them, so it must run after onCreateViewHolder, or the fields are still null.
 */
package com.cytalia.cytalia.entity.ui;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.entity.AdoptInfo;

public class AdoptViewHolder extends ViewHolder<AdoptInfo> {
    private TextView mTypeTv;
    private TextView mNumTv;
    private TextView mPriceTv;
    private TextView mPeriodTv;
    private TextView mRateTv;
    private TextView mProgressTv;
    private ProgressBar mProgressBar;


    @Override
    public ViewHolder onCreateViewHolder(View v) {
        mTypeTv = (TextView) v.findViewById(R.id.tv_adopt_type);
        mNumTv = (TextView) v.findViewById(R.id.tv_adopt_num);
        mPriceTv = (TextView) v.findViewById(R.id.tv_adopt_price);
        mPeriodTv = (TextView) v.findViewById(R.id.tv_adopt_period);

        mRateTv = (TextView) v.findViewById(R.id.tv_adopt_rate);
        mProgressTv = (TextView) v.findViewById(R.id.tv_adopt_progress);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressbar_adopt);
        return this;
    }

    @Override
    public void onBindViewHolder(Context context, AdoptInfo item) {
        mTypeTv.setText(item.getType());
        // Count and price get their unit suffixes ("头" and "元") added here rather than in the
        // data, e.g. a count of 3 shows as "3头".
        mNumTv.setText(item.getNum() + "头");
        mPriceTv.setText(item.getPrice() + "元");
        mPeriodTv.setText(item.getPeriod());
        mRateTv.setText(item.getRate() + "%");
        // The same progress value drives both the percentage label and the bar, so a value of 40
        // shows "40%" and fills the bar to 40.
        mProgressTv.setText(item.getProgress() + "%");
        mProgressBar.setProgress(item.getProgress());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_adopt;
    }

}
