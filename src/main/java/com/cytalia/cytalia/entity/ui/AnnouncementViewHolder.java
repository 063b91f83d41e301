/*
 * Shows one Announcement in the item_announcement layout. onCreateViewHolder caches the title,
 * date and content views and returns this; onBindViewHolder copies the item's three strings into
 * them unchanged, and needs onCreateViewHolder to have run first.
 */
package com.cytalia.cytalia.entity.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.entity.Announcement;

public class AnnouncementViewHolder extends ViewHolder<Announcement> {
    private TextView mTitleTv;
    private TextView mReleaseDateTv;
    private TextView mContentTv;

    @Override
    public ViewHolder onCreateViewHolder(View v) {
        mTitleTv = (TextView) v.findViewById(R.id.tv_announcement_title);
        mReleaseDateTv = (TextView) v.findViewById(R.id.tv_release_date);
        mContentTv = (TextView) v.findViewById(R.id.tv_content);
        return this;
    }

    @Override
    public void onBindViewHolder(Context context, Announcement item) {
        mTitleTv.setText(item.getTitle());
        mReleaseDateTv.setText(item.getReleaseDate());
        mContentTv.setText(item.getContent());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_announcement;
    }
}
