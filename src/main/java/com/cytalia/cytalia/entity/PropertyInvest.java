/*
 * Financing subclass. fromJson only delegates to the base parse, returning a PropertyInvest.
 * fromJsonOfDetail adds start time, end time and description from the same object, plus a fixed
 * join-condition text.
 */
package com.cytalia.cytalia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyInvest extends Financing{
    @Override
    public PropertyInvest fromJson(JSONObject jsonObject) throws JSONException{
        super.fromJson(jsonObject);
        return this;
    }


    private String mDetails;            /*项目介绍 borrow_info*/

    private String startTime;               /*开标时间  addtime */

    private String endTime;                 /*结束时间   lefttime */

    private String mJoinConditon;       /*加入条件*/

    public String getmDetails() {
        return mDetails;
    }

    public void setmDetails(String mDetails) {
        this.mDetails = mDetails;
    }


    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getmJoinConditon() {
        return mJoinConditon;
    }

    public void setmJoinConditon(String mJoinConditon) {
        this.mJoinConditon = mJoinConditon;
    }

    public PropertyInvest fromJsonOfDetail(JSONObject json) throws JSONException {
        // Runs the base parse first, so a detail response must also carry every Financing key or
        // JSONException is thrown.
        this.fromJson(json);
        startTime = json.getString("addtime");
        endTime = json.getString("lefttime");
        // Set from a constant in the code, not from the response, so every detail object carries
        // the same text.
        mJoinConditon = "加入金额 100 元起，且以 100 元的倍数递增.";
        mDetails = json.getString("borrow_info");
        return this;
    }
}
