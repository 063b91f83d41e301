/*
 * Parses a province and all its nested cities from one JSON object; toString returns the name, so
 * an adapter showing the object shows that name.
 */
package com.cytalia.cytalia.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A province of res/raw/citys: {"id", "name", "city_list": [City...]}; the spinner shows its name.
 */
public class Province {
    private int provinceId;
    private String name;
    /**
     * fromJson appends to this list rather than replacing it, so each call adds its cities after
     * any already held.
     */
    private List<City> cityList = new ArrayList<>();

    public Province() {
    }

    public Province fromJson(JSONObject json) throws JSONException {
        this.provinceId = json.getInt("id");
        this.name = json.getString("name");
        JSONArray array = json.getJSONArray("city_list");
        for (int i = 0; i < array.length(); i++) {
            // Cities are added in array order; a malformed city throws and ends the parse, leaving
            // the cities read before it in the list.
            cityList.add(new City().fromJson(array.getJSONObject(i)));
        }
        return this;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public List<City> getCityList() {
        return cityList;
    }

    @Override
    public String toString() {
        return name;
    }
}
