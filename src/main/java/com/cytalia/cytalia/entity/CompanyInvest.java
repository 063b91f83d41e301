package com.cytalia.cytalia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail of an InvestTag 2 project (分散投资): the Financing fields plus reward (percent), start
 * and end time and the HTML description.
 */
public class CompanyInvest extends Financing {
    private double reward;          /*奖励 reward*/
    private String startTime;       /*开标时间 addtime*/
    private String endTime;         /*结束时间 lefttime*/
    private String detail;          /*项目介绍 borrow_info，可为空串*/

    public CompanyInvest() {
    }

    @Override
    public CompanyInvest fromJson(JSONObject json) throws JSONException {
        super.fromJson(json);
        this.reward = json.getDouble("reward");
        this.startTime = json.getString("addtime");
        this.endTime = json.getString("lefttime");
        this.detail = json.optString("borrow_info");
        return this;
    }

    public double getReward() {
        return reward;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDetail() {
        return detail;
    }
}
