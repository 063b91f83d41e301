/*
 * Plain coupon model, filled either by its six-argument constructor or by fromJson. fromJson
 * overwrites five fields from a server object and returns the same instance, so a parse can be
 * chained. The class is Serializable, which InvestmentPayDetail relies on because it keeps a List
 * of coupons inside its own Serializable state. getExpiredDate converts the stored expiry text
 * into a Date on each call, not at parse time.
 */
package com.cytalia.cytalia.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/**
 * Coupon entry with whole-number amounts and the expiry date kept as the server string
 * (expired_time, epoch seconds).
 */
public class Coupon implements Serializable {
    private int id;                 //优惠券ID
    private int mMoney;            //优惠券金额
    private int invest_money;      //投资满
    private String passTime;       //有效截止日期
    private String mUseStyle;      //使用范围
    private String comeFrom;       //券来源


    public Coupon(int id,int money,int investMoney,String passTime,String useStyle,String comeFrom){
        this.id=id;
        this.mMoney=money;
        this.invest_money=investMoney;
        this.passTime=passTime;
        this.mUseStyle=useStyle;
        this.comeFrom=comeFrom;
    }
    /**
     * Used by InvestmentPayDetail to make an empty coupon that fromJson then fills.
     */
    public Coupon() {
    }

    /** Keys: id, money, invest_money, expired_time, coupon_type. */
    public Coupon fromJson(JSONObject json) throws JSONException {
        // fromJson never touches comeFrom, so that field keeps whatever the constructor or setter
        // gave it. Keys are read in order, and a missing one throws JSONException with the earlier
        // fields already overwritten.
        this.id = json.getInt("id");
        // A fractional amount is truncated by getInt, so 9.5 becomes 9.
        this.mMoney = json.getInt("money");
        this.invest_money = json.getInt("invest_money");
        // Kept as the raw string, so a non-numeric value fails only later, in getExpiredDate.
        this.passTime = json.getString("expired_time");
        this.mUseStyle = json.getString("coupon_type");
        return this;
    }

    public int getMoney() {
        return mMoney;
    }

    public int getInvestMoney() {
        return invest_money;
    }

    public Date getExpiredDate() {
        // Converts seconds to milliseconds: "1500000000" becomes 1500000000000L. A null or
        // non-numeric passTime throws NumberFormatException.
        return new Date(Long.parseLong(passTime) * 1000L);
    }

    public String getCouponType() {
        return mUseStyle;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Reads the same field as getMoney, just as getInvest_money matches getInvestMoney and
     * getmUseStyle matches getCouponType.
     */
    public int getmMoney() {
        return mMoney;
    }

    public void setmMoney(int mMoney) {
        this.mMoney = mMoney;
    }

    public int getInvest_money() {
        return invest_money;
    }

    public void setInvest_money(int invest_money) {
        this.invest_money = invest_money;
    }

    public String getPassTime() {
        return passTime;
    }

    public void setPassTime(String passTime) {
        this.passTime = passTime;
    }

    public String getmUseStyle() {
        return mUseStyle;
    }

    public void setmUseStyle(String mUseStyle) {
        this.mUseStyle = mUseStyle;
    }

    public String getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(String comeFrom) {
        this.comeFrom = comeFrom;
    }
}
