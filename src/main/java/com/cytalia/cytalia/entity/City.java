package com.cytalia.cytalia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A city of a Province in res/raw/citys: {"id", "name"}; the spinner shows its name.
 */
public class City {
    private int cityId;
    private String name;

    public City fromJson(JSONObject json) throws JSONException {
        this.cityId = json.getInt("id");
        this.name = json.getString("name");
        return this;
    }

    public int getCityId() {
        return cityId;
    }

    @Override
    public String toString() {
        return name;
    }
}
