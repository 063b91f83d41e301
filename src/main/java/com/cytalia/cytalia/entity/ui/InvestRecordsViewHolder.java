/*
 * Binds one investment-record list row. onCreateViewHolder finds four TextViews in the inflated
 * row and keeps them in fields. onBindViewHolder later copies an InvestRecords item's investor
 * name, time, amount and style into those fields. The caller must inflate the getLayoutId layout
 * and run onCreateViewHolder before any bind, because bind writes through the fields that create
 * fills.
 */
package com.cytalia.cytalia.entity.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.entity.InvestRecords;

//项目記錄Item
public class InvestRecordsViewHolder extends ViewHolder<InvestRecords> {

    //投資人
    private TextView tv_InvestRecordName;
    //時間
    private TextView tv_InvestRecordTime;
    //金額
    private TextView tv_InvestRecordMoney;
    //風格
    private TextView tv_InvestRecordStyle;

    /**
     * Returns this same object rather than a new holder, so each row view needs its own instance
     * or the cached fields would point at another row.
     */
    @Override
    public ViewHolder onCreateViewHolder(View view) {
        tv_InvestRecordName = (TextView) view.findViewById(R.id.tv_InvestRecordName);
        tv_InvestRecordTime = (TextView) view.findViewById(R.id.tv_InvestRecordTime);
        tv_InvestRecordMoney = (TextView) view.findViewById(R.id.tv_InvestRecordMoney);
        tv_InvestRecordStyle = (TextView) view.findViewById(R.id.tv_InvestRecordStyle);
        return this;
    }

    @Override
    public void onBindViewHolder(Context context, InvestRecords investRecords) {
        // Name, time and money go to setText as returned by their getters, with no formatting or
        // units added here.
        tv_InvestRecordName.setText(investRecords.getmInvesterName());
        tv_InvestRecordTime.setText(investRecords.getmInvesterTime());
        tv_InvestRecordMoney.setText(investRecords.getmInvesterMoney());
        // Style (is_auto) 1 shows 自动 and 0 shows 手动, as in InvestRecordViewHolder. Any other
        // value leaves whatever text the style view already holds.
        if(1 == investRecords.getmInvestStyle()){
            tv_InvestRecordStyle.setText("自动");
        }else if(investRecords.getmInvestStyle() == 0){
            tv_InvestRecordStyle.setText("手动");
        }
    }

    /**
     * The adapter inflates this layout; it must contain all four ids looked up above.
     */
    @Override
    public int getLayoutId() {
        return R.layout.investrecords_list_adapter;
    }
}
