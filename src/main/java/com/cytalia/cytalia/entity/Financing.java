/*
 * Base investment-project model extended by DisperseInvest, DebentureInvest, PropertyInvest and
 * FlexibleInvest. Values come either from the eight-argument constructor or from fromJson.
 * fromJson overwrites nine fields from one server object and returns this, so subclasses can build
 * on it through super.fromJson and chain calls. Amounts, rate and duration are kept as the
 * server's text; only progress is parsed as a number. The class is Serializable, so every field
 * type, including the String array, has to stay serializable.
 */
package com.cytalia.cytalia.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Financing implements Serializable {
    /**
     * Lets subclasses and callers create an empty object for fromJson to fill.
     */
    public Financing(){
    }


    private   String  id;
    private  String mName;              /*项目名称   borrow_name*/

    private  String ratYear;                /*年利率  borrow_interest_rate */

    private  String mTotalMoney;        /*项目金额  borrow_money*/

    private  double mProgress;              /*投资进度  progress */

    private String needMoney;

    /*标识类型 ico，以逗号分隔*/
    private String[] mTypes;

    private String repaymentType;
    private String  mLimitDays;         /*项目期限 borrow_duration*/

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getRatYear() {
        return ratYear;
    }

    public void setRatYear(String ratYear) {
        this.ratYear = ratYear;
    }

    public String getmTotalMoney() {
        return mTotalMoney;
    }

    public void setmTotalMoney(String mTotalMoney) {
        this.mTotalMoney = mTotalMoney;
    }

    public double getmProgress() {
        return mProgress;
    }

    public void setmProgress(double mProgress) {
        this.mProgress = mProgress;
    }

    public String getNeedMoney() {
        return needMoney;
    }

    public void setNeedMoney(String needMoney) {
        this.needMoney = needMoney;
    }

    public String getRepaymentType() {
        return repaymentType;
    }

    public void setRepaymentType(String repaymentType) {
        this.repaymentType = repaymentType;
    }

    public String getmLimitDays() {
        return mLimitDays;
    }

    public void setmLimitDays(String mLimitDays) {
        this.mLimitDays = mLimitDays;
    }

    public String[] getmTypes() {
        return mTypes;
    }

    public void setmTypes(String[] mTypes) {
        this.mTypes = mTypes;
    }

    /**
     * The name comes before the id in the argument order. mTypes is not among the arguments and
     * stays null.
     */
    public Financing(String mName, String id, String ratYear, String mTotalMoney, double mProgress
            , String needMoney, String repaymentType,
            String mLimitDays) {
        this.mName = mName;
        this.id = id;
        this.ratYear = ratYear;
        this.mTotalMoney = mTotalMoney;
        this.mProgress = mProgress;
        this.needMoney = needMoney;
        this.repaymentType = repaymentType;
        this.mLimitDays = mLimitDays;
    }

    public Financing fromJson(JSONObject json) throws JSONException {
        this.mName = json.getString("borrow_name");
        this.id = json.getString("id");
        this.ratYear = json.getString("borrow_interest_rate");
        this.mTotalMoney = json.getString("borrow_money");
        // The only value parsed as a number. A missing or non-numeric progress throws
        // JSONException after name, id and rate have already been overwritten.
        this.mProgress = json.getDouble("progress");
        this.needMoney = json.getString("need");
        this.repaymentType = json.getString("repayment_type");
        this.mLimitDays = json.getString("borrow_duration");
        // split drops trailing empty entries, so "a,b," gives ["a", "b"], and a value without
        // commas gives a one-element array.
        this.mTypes = json.getString("ico").split(",");

        return this;
    }
}
