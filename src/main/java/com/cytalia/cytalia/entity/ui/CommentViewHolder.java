/*
 * Shows one Comment in the item_comment layout: the author name, the text and a formatted release
 * time. onCreateViewHolder caches the three views and returns this; onBindViewHolder fills them
 * and depends on that lookup having run first.
 */
package com.cytalia.cytalia.entity.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.entity.Comment;

import java.text.SimpleDateFormat;

public class CommentViewHolder extends ViewHolder<Comment> {
    private TextView mNameTv;
    private TextView mReleaseDateTv;
    private TextView mContent;

    @Override
    public ViewHolder onCreateViewHolder(View v) {
        mNameTv = (TextView) v.findViewById(R.id.tv_user_name);
        mReleaseDateTv = (TextView) v.findViewById(R.id.tv_release_date);
        mContent = (TextView) v.findViewById(R.id.tv_content);
        return this;
    }

    @Override
    public void onBindViewHolder(Context context, Comment item) {
        mNameTv.setText(item.getName());
        mContent.setText(item.getContent());
        // A new formatter is built on every bind; the pattern puts two spaces between date and
        // time, giving text such as "2020-01-02  13:45".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        mReleaseDateTv.setText(format.format(item.getReleaseDate()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_comment;
    }
}
