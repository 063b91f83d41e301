package com.cytalia.cytalia.entity;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * A user who logged in on this device, stored locally (table user, column userid from userId).
 * name is the login name typed by the user, not part of the login reply.
 */
public class User extends DataSupport {
    private int id;
    private int userId;
    private String name;
    private String appToken;
    private String headPortaitUrl;

    public User() {
    }

    /** The login reply: uid, app_token, head_url. */
    public User fromJson(JSONObject json) throws JSONException {
        this.userId = json.getInt("uid");
        this.appToken = json.getString("app_token");
        this.headPortaitUrl = json.getString("head_url");
        return this;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserId() {
        return userId;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getHeadPortaitUrl() {
        return headPortaitUrl;
    }
}
