/*
 * Binds a project card from a PropertyInvest: the name, the term, the expected yearly rate with a
 * percent sign, the total amount with a yuan sign, and a progress state. The progress value
 * decides whether the circular progress bar or the completed image is visible. Both views are set
 * on every bind, so a reused card switches cleanly between the two states.
 */
package com.cytalia.cytalia.entity.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.entity.PropertyInvest;
import com.cytalia.cytalia.ui.CircleProgressBar;

public class PropertyInvestViewHolder extends ViewHolder<PropertyInvest> {

    //RCB的名字，预期年化收益率，项目期限，投资总额
    private TextView tv_adapter_CRB_name, tv_adapter_CRB_limitTime, tv_adapter_CRB_nianhuanlilv, tv_adapter_CRB_totleMoney;

    //项目的进度进度条
    private CircleProgressBar myPrg_CRB_progress;

    //完成的图片
    private ImageView img_completed;

    @Override
    public ViewHolder onCreateViewHolder(View v) {
        tv_adapter_CRB_name = (TextView) v.findViewById(R.id.tv_adapter_CRB_name);
        tv_adapter_CRB_limitTime = (TextView) v.findViewById(R.id.tv_adapter_CRB_limitTime);
        tv_adapter_CRB_nianhuanlilv = (TextView) v.findViewById(R.id.tv_adapter_CRB_nianhuanlilv);
        tv_adapter_CRB_totleMoney = (TextView) v.findViewById(R.id.tv_adapter_CRB_totleMoney);
        myPrg_CRB_progress = (CircleProgressBar) v.findViewById(R.id.myPrg_CRB_progress);
        img_completed = (ImageView) v.findViewById(R.id.img_completed);
        return this;
    }

    @Override
    public void onBindViewHolder(Context context, PropertyInvest propertyInvest) {
        tv_adapter_CRB_name.setText(propertyInvest.getmName());//项目名称
        //项目期限
        tv_adapter_CRB_limitTime.setText("项目期限：" + propertyInvest.getmLimitDays());
        //预期年化收益率
        tv_adapter_CRB_nianhuanlilv.setText(propertyInvest.getRatYear() + "%");
        //投资总额
        tv_adapter_CRB_totleMoney.setText("￥" + propertyInvest.getmTotalMoney());
        // Progress of 100 or more counts as finished. The ring is hidden with INVISIBLE, which
        // keeps its layout space so the card does not shift.
        if (propertyInvest.getmProgress() >= 100) {
            img_completed.setVisibility(View.VISIBLE);
            myPrg_CRB_progress.setVisibility(View.INVISIBLE);
        } else {
            img_completed.setVisibility(View.INVISIBLE);
            myPrg_CRB_progress.setVisibility(View.VISIBLE);
            //圆型进度条
            myPrg_CRB_progress.setProgressWithAnim((int) propertyInvest.getmProgress());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.property_list_adapter;
    }

}
