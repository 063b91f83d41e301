/*
 * Holds one trade record: id, time, type, amount, description text and the other party's user
 * name. It is filled either through the five-argument constructor or from a server JSON object via
 * fromJson. The JSON constructor just delegates to fromJson, so both paths share the same key
 * mapping.
 */
package com.cytalia.cytalia.entity;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易记录实体类
 */
public class TradeRecords {
    private int mTradeID;
    private Date mTradeTime;
    private String mTradeStyle;
    private double mTradeMoney;
    private String mTradeContent;
    private String mTargetUserName;


    /**
     * mTargetUserName is not assigned here, so it stays null until setmTargetUserName or fromJson
     * sets it.
     */
    public TradeRecords(int mTradeID, Date time,String mTradeStyle, double mTradeMoney, String mTradeContext) {
        this.mTradeID = mTradeID;
        this.mTradeTime = time;
        this.mTradeStyle = mTradeStyle;
        this.mTradeMoney = mTradeMoney;
        this.mTradeContent = mTradeContext;
    }


    public TradeRecords(JSONObject o) throws JSONException {
        fromJson(o);
    }


    public int getmTradeID() {
        return mTradeID;
    }

    public void setmTradeID(int mTradeID) {
        this.mTradeID = mTradeID;
    }

    public Date getmTradeTime() {
        return mTradeTime;
    }

    public void setmTradeTime(Date mTradeTime) {
        this.mTradeTime = mTradeTime;
    }

    public String getmTradeStyle() {
        return mTradeStyle;
    }

    public void setmTradeStyle(String mTradeStyle) {
        this.mTradeStyle = mTradeStyle;
    }

    public double getmTradeMoney() {
        return mTradeMoney;
    }

    public void setmTradeMoney(double mTradeMoney) {
        this.mTradeMoney = mTradeMoney;
    }

    public String getmTradeContent() {
        return mTradeContent;
    }

    public void setmTradeContent(String mTradeContext) {
        this.mTradeContent = mTradeContext;
    }

    public String getmTargetUserName() {
        return mTargetUserName;
    }

    public void setmTargetUserName(String mTargetUserName) {
        this.mTargetUserName = mTargetUserName;
    }

    /**
     * Reads each field from a fixed JSON key and returns this so calls can be chained. A missing
     * key makes the org.json getter throw JSONException part-way through, leaving the fields read
     * before it already overwritten.
     */
    public TradeRecords fromJson(JSONObject o) throws JSONException {
        this.mTradeID = o.getInt("order_num");
        // The server time is in seconds while Date expects milliseconds, so 1500000000 becomes
        // 1500000000000 ms; the long getter keeps the product from overflowing int.
        this.mTradeTime = new Date(o.getLong("time") * 1000);
        this.mTradeStyle = o.getString("type");
        this.mTradeMoney = o.getDouble("affect_money");
        this.mTradeContent = o.getString("info");
        this.mTargetUserName = o.getString("target_uname");
        return this;
    }
}
