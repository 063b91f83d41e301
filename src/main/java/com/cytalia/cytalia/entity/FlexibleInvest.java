/*
 * Financing variant that adds a remaining time from left_time. Its fromJson skips the base parse
 * and sets only id, rate, money, need and duration through setters. Fields it does not read keep
 * their defaults: mName, repaymentType and mTypes stay null, and mProgress stays 0.0.
 */
package com.cytalia.cytalia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class FlexibleInvest extends Financing {
    private long leftTime;

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    /**
     * The return type stays Financing, so callers must cast to reach getLeftTime.
     */
    @Override
    public Financing fromJson(JSONObject json) throws JSONException {
        this.setId(json.getString("id"));
        this.setRatYear(json.getString("borrow_interest_rate"));
        this.setmTotalMoney(json.getString("borrow_money"));
        this.setNeedMoney(json.getString("need"));
        this.setmLimitDays(json.getString("borrow_duration"));
        this.leftTime = json.getLong("left_time");
        return this;
    }
}
