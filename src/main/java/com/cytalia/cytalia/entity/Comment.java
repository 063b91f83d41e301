/*
 * Reads one comment from a JSON object; any missing or unconvertible key throws JSONException and
 * stops the parse.
 */
package com.cytalia.cytalia.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * A comment: {"name", "content", "release_time" (epoch seconds)}.
 */
public class Comment {
    private String name;
    private String content;
    private Date releaseDate;

    public Comment fromJson(JSONObject json) throws JSONException {
        this.name = json.getString("name");
        this.content = json.getString("content");
        // Seconds times 1000 gives the milliseconds Date expects, e.g. 1500000000 becomes
        // 1500000000000; the long literal keeps the product in long arithmetic.
        this.releaseDate = new Date(json.getLong("release_time") * 1000L);
        return this;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }
}
