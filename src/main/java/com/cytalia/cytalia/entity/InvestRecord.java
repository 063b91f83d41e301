/*
 * Model of one investment entry on a project, filled by fromJson either directly or through the
 * constructor that takes a JSON object.
 */
package com.cytalia.cytalia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InvestRecord {
    private String investorName;
    private String currentRate;
    private double investMoney;
    private int buyType;
    /**
     * A boxed Long: null on an object from the no-argument constructor until it is set, and never
     * null after fromJson.
     */
    private Long investDate;

    /**
     * Parses at once, so a missing key makes construction throw JSONException.
     */
    public InvestRecord(JSONObject json) throws JSONException{
        this.fromJson(json);
    }

    public InvestRecord() {}

    public String getInvestorName() {
        return investorName;
    }

    public void setInvestorName(String investorName) {
        this.investorName = investorName;
    }

    public String getCurrentRate() {
        return currentRate;
    }

    public void setCurrentRate(String currentRate) {
        this.currentRate = currentRate;
    }

    public double getInvestMoney() {
        return investMoney;
    }

    public void setInvestMoney(double investMoney) {
        this.investMoney = investMoney;
    }

    public int getBuyType() {
        return buyType;
    }

    public void setBuyType(int buyType) {
        this.buyType = buyType;
    }

    public Long getInvestDate() {
        return investDate;
    }

    public void setInvestDate(Long investDate) {
        this.investDate = investDate;
    }

    public InvestRecord fromJson(JSONObject json) throws JSONException{
        this.investorName = json.getString("user_name");
        this.currentRate = json.getString("borrow_interest_rate");
        // The amount is parsed as a double, while the rate stays as text.
        this.investMoney = json.getDouble("investor_money");
        // is_auto is stored as an int in buyType. A value that is neither a number nor a numeric
        // string throws JSONException.
        this.buyType = json.getInt("is_auto");
        this.investDate = json.getLong("add_time");
        return this;
    }
}
