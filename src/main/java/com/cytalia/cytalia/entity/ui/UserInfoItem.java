package com.cytalia.cytalia.entity.ui;

/**
 * A cell of the user centre grid: icon and caption.
 */
public class UserInfoItem {
    private int imgResource;
    private String text;

    public int getImgResource() {
        return imgResource;
    }

    public void setImgResource(int imgResource) {
        this.imgResource = imgResource;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
