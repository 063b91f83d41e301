/*
 * Plain holder for a project list row, with seven String fields and five boolean flags. It does
 * not extend Financing, has no JSON parsing and has no no-argument constructor. Every value
 * therefore comes through the twelve-argument constructor and can be changed afterwards with
 * setters. Money, duration and rate are kept as text.
 */
package com.cytalia.cytalia.entity;

public class SanBiaoInvest {
    private String mName;

    private String mID;

    private String mProjectMoney;

    private String payStyle;

    private String mLimitDays;

    private String ratYear;

    private String mStyle;

    private boolean isTian;

    private boolean isDi;

    private boolean isDance;

    private boolean isJiang;

    private boolean isXin;


    /**
     * Arguments run name, ID, money, pay style, duration, rate and style, then the five flags in
     * the order isTian, isDi, isDance, isJiang, isXin. All five flags are boolean, so two swapped
     * flags still compile and pass the wrong values without any error.
     */
    public SanBiaoInvest(String mName, String ID, String mProjectMoney, String payStyle,
                         String mLimitDays, String ratYear,
                         String mStyle, boolean isTian, boolean isDi, boolean isDance,
                         boolean isJiang, boolean isXin) {
        this.mName = mName;
        this.mID = ID;
        this.mProjectMoney = mProjectMoney;
        this.payStyle = payStyle;
        this.mLimitDays = mLimitDays;
        this.ratYear = ratYear;
        this.mStyle = mStyle;
        this.isTian = isTian;
        this.isDi = isDi;
        this.isDance = isDance;
        this.isJiang = isJiang;
        this.isXin = isXin;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmName() {
        return mName;
    }

    public void setmID(String mID) {
        this.mID = mID;
    }

    public String getmID() {
        return mID;
    }

    public void setmProjectMoney(String mProjectMoney) {
        this.mProjectMoney = mProjectMoney;
    }

    public String getPayStyle() {
        return payStyle;
    }

    public void setPayStyle(String payStyle) {
        this.payStyle = payStyle;
    }

    public String getmProjectMoney() {
        return mProjectMoney;
    }

    public void setmLimitDays(String mLimitDays) {
        this.mLimitDays = mLimitDays;
    }

    public String getmLimitDays() {
        return mLimitDays;
    }

    public void setRatYear(String ratYear) {
        this.ratYear = ratYear;
    }

    public String getRatYear() {
        return ratYear;
    }

    public void setmStyle(String mStyle) {
        this.mStyle = mStyle;
    }

    public String getmStyle() {
        return mStyle;
    }

    public void setIsTian(boolean isTian) {
        this.isTian = isTian;
    }

    /**
     * Boolean accessors use the field name itself, such as isTian(), with no get prefix; a field
     * and a method sharing one name is legal in Java.
     */
    public boolean isTian() {
        return isTian;
    }

    public void setIsXin(boolean isXin) {
        this.isXin = isXin;
    }

    public boolean isXin() {
        return isXin;
    }

    public void setIsDi(boolean isDi) {
        this.isDi = isDi;
    }

    public boolean isDi() {
        return isDi;
    }

    public void setIsDance(boolean isDance) {
        this.isDance = isDance;
    }

    public boolean isDance() {
        return isDance;
    }

    public void setIsJiang(boolean isJiang) {
        this.isJiang = isJiang;
    }

    public boolean isJiang() {
        return isJiang;
    }
}
