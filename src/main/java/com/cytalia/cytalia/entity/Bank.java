package com.cytalia.cytalia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's bank card: id (the bank_id), bank_code (1-based bank, index into Default.bankIcon)
 * and bank_num (the card number).
 */
public class Bank {
    private int id;
    private int bankName;
    private String bankNumber;

    public Bank fromJson(JSONObject json) throws JSONException {
        this.id = json.getInt("id");
        this.bankName = json.getInt("bank_code");
        this.bankNumber = json.getString("bank_num");
        return this;
    }

    public int getId() {
        return id;
    }

    public int getBankName() {
        return bankName;
    }

    public String getBankNumber() {
        return bankNumber;
    }
}
