/*
 * Project model that adds four fields to Financing. fromJson reads all four from the same JSON
 * object right after the base parse.
 */
package com.cytalia.cytalia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class DisperseInvest extends Financing {
    private String startTime;
    private String guaranteeAgency;
    private int profitOfDay;
    private double interest;

    public String getGuaranteeAgency() {
        return guaranteeAgency;
    }

    public void setGuaranteeAgency(String guaranteeAgency) {
        this.guaranteeAgency = guaranteeAgency;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getProfitOfDay() {
        return profitOfDay;
    }

    public void setProfitOfDay(int profitOfDay) {
        this.profitOfDay = profitOfDay;
    }

    public double getInterest() {
        return interest;
    }

    public void setInterest(double interest) {
        this.interest = interest;
    }

    /**
     * Covariant return type lets callers chain without a cast.
     */
    @Override
    public DisperseInvest fromJson(JSONObject json) throws JSONException {
        super.fromJson(json);
        // The title key is stored as the guarantee agency.
        this.guaranteeAgency = json.getString("title");
        this.startTime = json.getString("addtime");
        // day is read with getInt, so a fractional value is truncated; a non-numeric day or rge
        // throws JSONException.
        this.profitOfDay = json.getInt("day");
        this.interest = json.getDouble("rge");
        return this;
    }


}
