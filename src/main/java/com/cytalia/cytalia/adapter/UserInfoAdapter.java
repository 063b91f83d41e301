/*
 * Renders UserInfoItem entries as item_user_info rows, each showing the item's image resource and
 * text, and forwards row taps to an optional OnItemClickListener with the tapped position. The
 * adapter keeps the caller's list reference rather than a copy of its own, so changes to that list
 * are what the rows show after the adapter is notified.
 */
package com.cytalia.cytalia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalia.cytalia.R;
import com.cytalia.cytalia.entity.ui.UserInfoItem;

import java.util.List;

public class UserInfoAdapter extends RecyclerView.Adapter<UserInfoAdapter.ItemViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater mInflater;
    private List<UserInfoItem> mDatas;

    public UserInfoAdapter(Context context, List<UserInfoItem> list) {
        mInflater = LayoutInflater.from(context);
        mDatas = list;
    }

    @Override
    public int getItemCount() {
        // Counts the caller's list directly, so a null list throws here.
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        // Image and text are both reread on every bind, so a recycled holder always shows the item
        // at its new position.
        viewHolder.mItemImg.setImageResource(mDatas.get(position).getImgResource());
        viewHolder.mItemText.setText(mDatas.get(position).getText());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_user_info, parent, false);
        return new ItemViewHolder(v);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FrameLayout mLinearLayout;
        ImageView mItemImg;
        TextView mItemText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Registered once per holder; since the position is looked up at tap time, the one
            // listener stays right across rebinds.
            itemView.setOnClickListener(this);
            mItemImg = (ImageView) itemView.findViewById(R.id.img_item);
            mItemText = (TextView) itemView.findViewById(R.id.tv_item);
        }

        @Override
        public void onClick(View v) {
            // Taps before setOnItemClickListener, or after it is given null, do nothing.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getPosition());
            }
        }
    }
}
