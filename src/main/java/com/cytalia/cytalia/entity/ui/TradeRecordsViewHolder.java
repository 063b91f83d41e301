/*
 * Shows one trade-record row: the trade time formatted to the minute, the trade type text, and the
 * amount followed by 元. The three TextViews found in onCreateViewHolder are written again on each
 * bind.
 */
package com.cytalia.cytalia.entity.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.entity.TradeRecords;

import java.text.SimpleDateFormat;

//交易記錄Item
public class TradeRecordsViewHolder extends ViewHolder<TradeRecords> {

    //交易日期(兼 名称)
    private TextView tv_AdaptertradeDay;

    //交易类型
    private TextView tv_AdapterTradeStyle;

    //金额
    private TextView tv_AdapterTradeMoney;

    @Override
    public ViewHolder onCreateViewHolder(View view) {
        tv_AdaptertradeDay = (TextView) view.findViewById(R.id.tv_AdaptertradeDay);
        tv_AdapterTradeStyle = (TextView) view.findViewById(R.id.tv_AdapterTradeStyle);
        tv_AdapterTradeMoney = (TextView) view.findViewById(R.id.tv_AdapterTradeMoney);
        return this;
    }

    @Override
    public void onBindViewHolder(Context context, TradeRecords tradeRecords) {
        // A new formatter is built on every bind. Format.format accepts a Date or a Number taken
        // as epoch milliseconds, so getmTradeTime must return one of those, or it throws
        // IllegalArgumentException.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        tv_AdaptertradeDay.setText(format.format(tradeRecords.getmTradeTime()));
        tv_AdapterTradeStyle.setText(tradeRecords.getmTradeStyle());
        tv_AdapterTradeMoney.setText(tradeRecords.getmTradeMoney() + "元");
    }

    @Override
    public int getLayoutId() {
        return R.layout.traderecords_list_adapter;
    }
}
