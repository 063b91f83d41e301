package com.cytalia.cytalia.entity;

/**
 * One change of the user's points: time (formatted), style (1 未使用, 0 使用), description and
 * the number of points.
 */
public class InvestIntegralRecords {
    private int id;
    private String mTime;
    private int style;
    private String context;
    private long integralCount;

    public InvestIntegralRecords(int id, String time, int style, String context, long count) {
        this.id = id;
        this.mTime = time;
        this.style = style;
        this.context = context;
        this.integralCount = count;
    }

    public String getmTime() {
        return mTime;
    }

    public int getStyle() {
        return style;
    }

    public String getContext() {
        return context;
    }

    public long getIntegralCount() {
        return integralCount;
    }
}
