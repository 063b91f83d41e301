package com.cytalia.cytalia.entity;

/**
 * An adoption product row (AdoptViewHolder): type, head count, price, period, rate and progress.
 */
public class AdoptInfo {
    private String type;
    private int num;
    private String price;
    private String period;
    private String rate;
    private int progress;

    public String getType() {
        return type;
    }

    public int getNum() {
        return num;
    }

    public String getPrice() {
        return price;
    }

    public String getPeriod() {
        return period;
    }

    public String getRate() {
        return rate;
    }

    public int getProgress() {
        return progress;
    }
}
