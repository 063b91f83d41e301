/*
 * Payment summary for investing in one project, with three parsers for three response shapes.
 * fromJson reads the full summary plus a list of coupons. fromJsonOfDebentureInvest reads the same
 * six scalar keys without coupons, and fromJsonOfFlexible reads a smaller set plus a term. No
 * parser sets realPayMoney, which only its setter changes, and any field a parser does not read
 * keeps its earlier value.
 */
package com.cytalia.cytalia.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestmentPayDetail implements Serializable{

    private int investmentId;   //标的id
    private double payMoney;    //投入金额
    private double totalReturnMoney; //预计总回款
    private double netProfit;   //净收益
    private double balance;     //可用余额
    private double afterPayBalance;  //支付后余额
    private double realPayMoney;  //实际支付金额
    private List<Coupon> coupons; //红包券列表
    private int term; // 期限

    public int getInvestmentId() {
        return investmentId;
    }

    public void setInvestmentId(int investmentId) {
        this.investmentId = investmentId;
    }

    public double getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(double payMoney) {
        this.payMoney = payMoney;
    }

    public double getRealPayMoney() {
        return realPayMoney;
    }

    public void setRealPayMoney(double realPayMoney) {
        this.realPayMoney = realPayMoney;
    }

    public double getTotalReturnMoney() {
        return totalReturnMoney;
    }

    public void setTotalReturnMoney(double totalReturnMoney) {
        this.totalReturnMoney = totalReturnMoney;
    }

    public double getNetProfit() {
        return netProfit;
    }

    public void setNetProfit(double netProfit) {
        this.netProfit = netProfit;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public double getAfterPayBalance() {
        return afterPayBalance;
    }

    public void setAfterPayBalance(double afterPayBalance) {
        this.afterPayBalance = afterPayBalance;
    }

    public int getTerm() {
        return term;
    }

    public void setTerm(int term) {
        this.term = term;
    }

    public InvestmentPayDetail fromJson(JSONObject json) throws JSONException {
        this.investmentId = json.getInt("bid");
        this.payMoney = json.getDouble("money");
        this.totalReturnMoney = json.getDouble("receive_account");
        this.netProfit = json.getDouble("income");
        this.balance = json.getDouble("have_money");
        this.afterPayBalance = json.getDouble("end_money");
        // A fresh list on each call means a second parse replaces the coupons instead of adding to
        // them. An empty list array gives an empty list, not null.
        this.coupons = new ArrayList<>();
        // A missing list key throws after the scalar fields and the emptied list are already set.
        JSONArray jsonArray = json.getJSONArray("list");
        for (int i = 0; i < jsonArray.length(); i++) {
            Coupon coupon = new Coupon();
            // A coupon missing one of its keys throws and stops the loop, leaving the coupons
            // parsed so far in the list.
            coupon.fromJson(jsonArray.getJSONObject(i));
            this.coupons.add(coupon);
        }
        return this;
    }

    public InvestmentPayDetail fromJsonOfFlexible(JSONObject json) throws JSONException {
        this.investmentId = json.getInt("bid");
        this.payMoney = json.getDouble("money");
        this.balance = json.getDouble("have_money");
        // Here income fills totalReturnMoney and interest fills netProfit, whereas fromJson puts
        // income into netProfit. afterPayBalance and coupons are left as they were.
        this.totalReturnMoney = json.getDouble("income");
        this.netProfit = json.getDouble("interest");
        this.term = json.getInt("term");
        return this;
    }

    /**
     * Same six keys as fromJson but without the coupon list, so coupons keep whatever they held
     * before.
     */
    public InvestmentPayDetail fromJsonOfDebentureInvest(JSONObject json) throws JSONException {
        this.investmentId = json.getInt("bid");
        this.payMoney = json.getDouble("money");
        this.totalReturnMoney = json.getDouble("receive_account");
        this.netProfit = json.getDouble("income");
        this.balance = json.getDouble("have_money");
        this.afterPayBalance = json.getDouble("end_money");
        return this;
    }
}
