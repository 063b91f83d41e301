package com.cytalia.cytalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cytalia.cytalia.entity.ui.ViewHolder;

import java.util.List;

/**
 * ArrayAdapter whose rows are built by a ViewHolder: the listener makes one per new row, the
 * holder names the row layout, caches its views (kept as the row's tag) and binds each item.
 */
public class BaseArrayAdapter<T, VH extends ViewHolder<T>> extends ArrayAdapter<T> {

    public interface OnCreateViewHolderListener<VH> {
        VH onCreateViewHolder();
    }

    private OnCreateViewHolderListener<VH> mListener;

    public BaseArrayAdapter(Context context, OnCreateViewHolderListener<VH> listener, List<T> objects) {
        super(context, 0, objects);
        mListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH vh;
        if (convertView == null) {
            vh = mListener.onCreateViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(vh.getLayoutId(), parent, false);
            vh.onCreateViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (VH) convertView.getTag();
        }
        vh.onBindViewHolder(getContext(), getItem(position));
        return convertView;
    }
}
