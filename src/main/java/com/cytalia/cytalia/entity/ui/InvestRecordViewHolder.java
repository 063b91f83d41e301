/*
 * Shows one InvestRecord in the item_invest_record layout: investor, rate, amount, manual or
 * automatic purchase, and investment time. onCreateViewHolder caches the five views and returns
 * this; onBindViewHolder fills them, turning the buy type flag into a label and a seconds
 * timestamp into formatted text.
 */
package com.cytalia.cytalia.entity.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.entity.InvestRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InvestRecordViewHolder extends ViewHolder<InvestRecord> {
    private TextView mInvestorNameTv;
    private TextView mCurrentRateTv;
    private TextView mInvestMoneyTv;
    private TextView mBuyTypeTv;
    private TextView mInvestDateTv;


    @Override
    public ViewHolder onCreateViewHolder(View v) {
        mInvestorNameTv = (TextView) v.findViewById(R.id.tv_investor_name);
        mCurrentRateTv = (TextView) v.findViewById(R.id.tv_current_rate);
        mInvestMoneyTv = (TextView) v.findViewById(R.id.tv_invest_money);
        mBuyTypeTv = (TextView) v.findViewById(R.id.tv_buy_type);
        mInvestDateTv = (TextView) v.findViewById(R.id.tv_invest_date);
        return this;
    }

    @Override
    public void onBindViewHolder(Context context, InvestRecord item) {

        mInvestorNameTv.setText(item.getInvestorName());
        mCurrentRateTv.setText(item.getCurrentRate());
        mInvestMoneyTv.setText("¥" + item.getInvestMoney());

        String type = "";
        // Only 0 means manual ("手动"); every other value, not just 1, is shown as automatic ("自动").
        if (item.getBuyType() == 0) {
            type = "手动";
        } else {
            type = "自动";
        }
        mBuyTypeTv.setText(type);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        // The timestamp is in seconds, and the 1000L literal does the multiplication in long, so
        // 1500000000 becomes 1500000000000 ms instead of overflowing int, whose maximum is
        // 2147483647.
        String date = format.format(new Date(item.getInvestDate() * 1000L));
        mInvestDateTv.setText(date);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_invest_record;
    }

}
