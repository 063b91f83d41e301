/*
 * Debenture project model that adds a status, an end time, a previous rate and an info text to
 * Financing. fromJson adds only borrow_status to the base parse. fromJsonOfDetail runs that parse
 * and then reads three more keys, so a detail object must also carry every list key.
 */
package com.cytalia.cytalia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class DebentureInvest extends Financing{
    private String projectState;/*项目状态 borrow_status*/

    private String endTime;

    private String oldRate;

    public String getOldRate() {
        return oldRate;
    }

    public void setOldRate(String oldRate) {
        this.oldRate = oldRate;
    }

    public String getProjectState() {
        return projectState;
    }

    public void setProjectState(String projectState) {
        this.projectState = projectState;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getBorrowInfo() {
        return borrowInfo;
    }

    public void setBorrowInfo(String borrowInfo) {
        this.borrowInfo = borrowInfo;
    }

    /**
     * Declared below its accessors; filled only by fromJsonOfDetail or setBorrowInfo.
     */
    private String borrowInfo;



    /**
     * Covariant return type lets callers chain without a cast.
     */
    @Override
    public DebentureInvest fromJson(JSONObject json) throws JSONException {
        super.fromJson(json);
        this.projectState = json.getString("borrow_status");
        return this;
    }

    public DebentureInvest fromJsonOfDetail(JSONObject json) throws JSONException {
        // Calls this class's fromJson, so base fields and borrow_status are set first. A missing
        // key throws JSONException, leaving the fields read before it already overwritten.
        this.fromJson(json);
        this.oldRate = json.getString("old_rate");
        this.endTime =json.getString("debt_et");
        this.borrowInfo = json.getString("borrow_info");
        return this;
    }
}
