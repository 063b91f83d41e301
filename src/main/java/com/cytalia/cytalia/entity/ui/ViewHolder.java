/*
 * Row contract for item type T: getLayoutId names the layout, onCreateViewHolder caches its views,
 * and onBindViewHolder fills them from an item.
 */
package com.cytalia.cytalia.entity.ui;

import android.content.Context;
import android.view.View;

public abstract class ViewHolder<T> {

    public abstract ViewHolder onCreateViewHolder(View view);

    public abstract void onBindViewHolder(Context context, T item);

    public abstract int getLayoutId();
}
