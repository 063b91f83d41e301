/*
 * Renders one DebentureInvest item as a row of debenture_list_adapter: name, project state, annual
 * rate, progress, transfer amount and remaining term. onCreateViewHolder caches the views and
 * returns this; onBindViewHolder fills them from the item and relies on that lookup having
 * happened first.
 */
package com.cytalia.cytalia.entity.ui;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.entity.DebentureInvest;

public class DebentureInvestViewHolder extends ViewHolder<DebentureInvest> {
   private TextView tv_adapter_ZQZR_name;
   private TextView tv_adapter_ZQZR_state;
   private TextView tv_adapter_ZQZR_nianhuanlilv;
   private TextView tv_adapter_ZQZR_percent;
   private TextView tv_adapter_ZQZR_turnMoney;
    private TextView tv_adapter_ZQZR_limitTime;
    private ProgressBar prg_adapter_ZQZR;

    @Override
    public ViewHolder onCreateViewHolder(View v) {
        tv_adapter_ZQZR_name = (TextView) v.findViewById(R.id.tv_adapter_ZQZR_name);
        tv_adapter_ZQZR_state = (TextView) v.findViewById(R.id.tv_adapter_ZQZR_state);
        tv_adapter_ZQZR_nianhuanlilv = (TextView) v.findViewById(R.id.tv_adapter_ZQZR_nianhuanlilv);
        tv_adapter_ZQZR_turnMoney = (TextView) v.findViewById(R.id.tv_adapter_ZQZR_turnMoney);
        tv_adapter_ZQZR_limitTime = (TextView) v.findViewById(R.id.tv_adapter_ZQZR_limitTime);
        prg_adapter_ZQZR = (ProgressBar) v.findViewById(R.id.prg_adapter_ZQZR);
        tv_adapter_ZQZR_percent = (TextView) v.findViewById(R.id.tv_adapter_ZQZR_percent);
        return this;
    }

    @Override
    public void onBindViewHolder(Context context, DebentureInvest item) {
        tv_adapter_ZQZR_name.setText(item.getmName());
        tv_adapter_ZQZR_state.setText(item.getProjectState());
        tv_adapter_ZQZR_nianhuanlilv.setText(item.getRatYear()+"%");
        tv_adapter_ZQZR_percent.setText(item.getmProgress()+"%");
        tv_adapter_ZQZR_turnMoney.setText(item.getmTotalMoney()+"元");
        // getmLimitDays must not be null, because equals is called on it. The value "过期" is shown
        // as it is; any other value is treated as a day count and gets "天" added, so "30" shows as
        // "30天".
        if(item.getmLimitDays().equals("过期")){
            tv_adapter_ZQZR_limitTime.setText(item.getmLimitDays());
        }else{
        tv_adapter_ZQZR_limitTime.setText(item.getmLimitDays()+"天");
        }
        // The cast drops any fraction of the progress value, so the bar can sit one step below the
        // percentage in the label.
        prg_adapter_ZQZR.setProgress((int)item.getmProgress());
    }

    @Override
    public int getLayoutId() {
        return R.layout.debenture_list_adapter;
    }
}
