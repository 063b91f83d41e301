/*
 * Holds a user's account totals: total, usable balance, pending income, pending principal, coupon
 * value and frozen amount, all as doubles. Values come in through fromJson from a server JSON
 * object or through the setters. total is stored as sent and is never derived from the other
 * fields.
 */
package com.cytalia.cytalia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAssete {
    private double total;

    private double availableAmount;//可用余额
    private double collectProfit;//待收益

    private double collectPrincipal;//待收本金
    private double availableCoupon;//可用优惠券
    private double freezeAmount;//冻结金额


    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getAvailableAmount() {
        return availableAmount;
    }

    public void setAvailableAmount(double availableAmount) {
        this.availableAmount = availableAmount;
    }

    public double getCollectProfit() {
        return collectProfit;
    }

    public void setCollectProfit(double collectProfit) {
        this.collectProfit = collectProfit;
    }

    public double getCollectPrincipal() {
        return collectPrincipal;
    }

    public void setCollectPrincipal(double collectPrincipal) {
        this.collectPrincipal = collectPrincipal;
    }

    public double getAvailableCoupon() {
        return availableCoupon;
    }

    public void setAvailableCoupon(double availableCoupon) {
        this.availableCoupon = availableCoupon;
    }

    public double getFreezeAmount() {
        return freezeAmount;
    }

    public void setFreezeAmount(double freezeAmount) {
        this.freezeAmount = freezeAmount;
    }


    /**
     * Maps the server keys "usable", "income", "capital", "coupon" and "freeze" onto the matching
     * fields and returns this for chaining. If a key is absent, getDouble throws JSONException and
     * any fields read before it keep their new values.
     */
    public UserAssete fromJson(JSONObject o) throws JSONException {
        this.total = o.getDouble("total");
        this.availableAmount = o.getDouble("usable");
        this.collectProfit = o.getDouble("income");
        this.collectPrincipal = o.getDouble("capital");
        this.availableCoupon = o.getDouble("coupon");
        this.freezeAmount = o.getDouble("freeze");
        return this;
    }
}
