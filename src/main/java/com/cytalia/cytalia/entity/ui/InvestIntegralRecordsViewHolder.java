/*
 * Shows one InvestIntegralRecords entry in investintegralrecords_list_adapter: time, usage state
 * and point count. onCreateViewHolder caches the three views and returns this; onBindViewHolder
 * maps the numeric style to a label and writes the count as text.
 */
package com.cytalia.cytalia.entity.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.entity.InvestIntegralRecords;

public class InvestIntegralRecordsViewHolder extends ViewHolder<InvestIntegralRecords> {
    private TextView tv_InvestIntegralRecordsTime;
    private TextView tv_InvestIntegralRecordsStyle;
    private TextView tv_InvestIntegralRecordsCount;

    @Override
    public ViewHolder onCreateViewHolder(View v) {
        tv_InvestIntegralRecordsTime = (TextView) v.findViewById(R.id.tv_InvestIntegralRecordsTime);
        tv_InvestIntegralRecordsStyle = (TextView) v.findViewById(R.id.tv_InvestIntegralRecordsStyle);
        tv_InvestIntegralRecordsCount = (TextView) v.findViewById(R.id.tv_InvestIntegralRecordsCount);
        return this;
    }

    @Override
    public void onBindViewHolder(Context context, InvestIntegralRecords item) {
        tv_InvestIntegralRecordsTime.setText(item.getmTime());
        // Style 1 is labelled "未使用" and 0 is labelled "使用"; any other value leaves the label's
        // existing text unchanged.
        if (item.getStyle() == 1) {
            tv_InvestIntegralRecordsStyle.setText("未使用");
        } else if (item.getStyle() == 0) {
            tv_InvestIntegralRecordsStyle.setText("使用");
        }
        // Adding to an empty string turns the count into text, so setText does not read a number
        // as a resource id.
        tv_InvestIntegralRecordsCount.setText("" + item.getIntegralCount());
    }

    @Override
    public int getLayoutId() {
        return R.layout.investintegralrecords_list_adapter;
    }
}
