/*
 * Fills a message list row from a MessageInform: the sender, the title, an unread marker and a
 * formatted send time. onCreateViewHolder must run first to look up the four TextViews that
 * onBindViewHolder writes on every bind.
 */
package com.cytalia.cytalia.entity.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.entity.MessageInform;

import java.text.SimpleDateFormat;
import java.util.Date;

//Message的ViewHolder
public class MessageInformViewHolder extends ViewHolder<MessageInform> {
    // 主要信息
    private TextView tv_MessageFrom;
    private TextView tv_isRead;
    private TextView tv_MessageTime;
    private TextView tv_MessageTitle;

    @Override
    public ViewHolder onCreateViewHolder(View view) {
        tv_MessageFrom = (TextView) view.findViewById(R.id.tv_MessageFrom);
        tv_isRead = (TextView) view.findViewById(R.id.tv_isRead);
        tv_MessageTime = (TextView) view.findViewById(R.id.tv_MessageTime);
        tv_MessageTitle = (TextView) view.findViewById(R.id.tv_MessageTitle);
        return this;
    }

    @Override
    public void onBindViewHolder(Context context, MessageInform messageInform) {
        tv_MessageFrom.setText(messageInform.getComeFrome());
        // Only isRead() == 1 hides the marker, and any other value shows it. Both branches set
        // visibility so a reused row never keeps the previous message's state.
        if (messageInform.isRead() == 1) {//为已读
            tv_isRead.setVisibility(View.GONE);
        } else {//为未读
            tv_isRead.setVisibility(View.VISIBLE);
        }
        // send_time is in epoch seconds.
        Long time = messageInform.getmTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Date takes milliseconds, so seconds are multiplied by 1000, e.g. 1500000000 becomes
        // 1500000000000. The pattern carries no zone, so the device's default time zone decides
        // the clock time shown.
        tv_MessageTime.setText(df.format(new Date(time * 1000L)));
        tv_MessageTitle.setText(messageInform.getmTitle());
    }

    @Override
    public int getLayoutId() {
        return R.layout.messageinform_list_adapter;
    }
}
