package com.cytalia.cytalia.entity;

/**
 * An announcement row (AnnouncementViewHolder): title, release date as shown, content.
 */
public class Announcement {
    private String title;
    private String releaseDate;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getContent() {
        return content;
    }
}
