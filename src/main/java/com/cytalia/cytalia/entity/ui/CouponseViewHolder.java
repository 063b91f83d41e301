/*
 * Shows one Coupon in the item_coupon layout: the amount, a fixed type label, the expiry date, a
 * rule line and the coupon type as a remark. onCreateViewHolder caches the five views and returns
 * this; onBindViewHolder fills them.
 */
package com.cytalia.cytalia.entity.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.entity.Coupon;

import java.text.SimpleDateFormat;

public class CouponseViewHolder extends ViewHolder<Coupon> {
    /*优惠券金额*/
    private TextView tv_coupon_money;
    /*优惠券类型*/
    private TextView tv_coupon_type;
    private TextView tv_expired_date;
    private TextView tv_brief;
    private TextView tv_remark;

    @Override
    public ViewHolder onCreateViewHolder(View v) {
        tv_coupon_money = (TextView) v.findViewById(R.id.tv_coupon_money);
        tv_coupon_type = (TextView) v.findViewById(R.id.tv_coupon_type);
        tv_expired_date = (TextView) v.findViewById(R.id.tv_expired_date);
        tv_brief = (TextView) v.findViewById(R.id.tv_brief);
        tv_remark = (TextView) v.findViewById(R.id.tv_remark);
        return this;
    }

    @Override
    public void onBindViewHolder(Context context, Coupon item) {
        // Joining with an empty string hands setText text instead of a number, so an int is not
        // taken as a resource id.
        tv_coupon_money.setText(""+item.getMoney());
        tv_coupon_type.setText("优惠券");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The expiry is shown as day only, e.g. "过期时间:2020-01-02".
        tv_expired_date.setText("过期时间:"+format.format( item.getExpiredDate() )  );
        // Builds the rule from the threshold and the discount; with 100 and 10 it reads
        // "每满100元抵10元".
        tv_brief.setText("每满"+item.getInvestMoney()+"元抵"+ item.getMoney()+"元");
        tv_remark.setText(item.getCouponType());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_coupon;
    }
}
