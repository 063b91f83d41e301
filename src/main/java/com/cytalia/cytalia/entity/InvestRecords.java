/*
 * Plain holder for one investment record row: id, investor name, time, amount and an int style. It
 * does no parsing of its own; values come from the constructor or the setters, and time and amount
 * stay as text.
 */
package com.cytalia.cytalia.entity;

public class InvestRecords {

    private int mId;
    private String mInvesterName;
    private String mInvesterTime;
    private String mInvesterMoney;
    private int mInvestStyle;

    public InvestRecords() {
    }

    /**
     * Arguments run time, name, id, money, style. This differs from the field order, so positional
     * calls have to follow it.
     */
    public InvestRecords(String investTime ,String invester, int Id, String investMoney, int style) {
        this.mInvesterTime = investTime;
        this.mInvesterName = invester;
        this.mId = Id;
        this.mInvesterMoney = investMoney;
        this.mInvestStyle = style;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getmInvesterName() {
        return mInvesterName;
    }

    public void setmInvesterName(String mInvesterName) {
        this.mInvesterName = mInvesterName;
    }

    public String getmInvesterTime() {
        return mInvesterTime;
    }

    public void setmInvesterTime(String mInvesterTime) {
        this.mInvesterTime = mInvesterTime;
    }

    public String getmInvesterMoney() {
        return mInvesterMoney;
    }

    public void setmInvesterMoney(String mInvesterMoney) {
        this.mInvesterMoney = mInvesterMoney;
    }

    public int getmInvestStyle() {
        return mInvestStyle;
    }

    public void setmInvestStyle(int mInvestStyle) {
        this.mInvestStyle = mInvestStyle;
    }
}
