/*
 * Shows certificate images in a RecyclerView from one of two sources chosen by the constructor:
 * URLs loaded over Volley, or drawable resource ids set directly. Each constructor sets only one
 * of mUrls and mResIds, and getItemCount and onBindViewHolder both branch on which one is
 * non-null. Each holder keeps the ImageContainer of its current URL load so that a later bind of
 * the same holder can cancel it.
 */
package com.cytalia.cytalia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.cache.CommonImgCache;
import com.cytalia.cytalia.common.RequestQueueBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 证书页面Adapter
 */
public class CertificateAdapter extends RecyclerView.Adapter<CertificateAdapter.ItemViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<String> mUrls;
    private List<Integer> mResIds;
    /**
     * Reassigned from RequestQueueBuilder on every URL bind.
     */
    private RequestQueue mRequestQueue;

    /**
     * 从网络获取图片
     */
    public CertificateAdapter(Context context, ArrayList<String> urls) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mUrls = urls;
    }

    /**
     * 从本地资源获取图片
     */
    public CertificateAdapter(Context context, List<Integer> resIds) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResIds = resIds;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root layout parameters in item_certificate are not
        // applied to the row.
        View v = mInflater.inflate(R.layout.item_certificate, null);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // URLs load through Volley with the shared CommonImgCache; ic_loading shows until loaded
        // and ic_error on failure. A reused row first drops the load of its former item.
        if (mUrls != null && mResIds == null) {
            if (holder.mImageContainer != null) holder.mImageContainer.cancelRequest();
            // Queue and loader are obtained again on each bind; reuse of already loaded images
            // across rows comes from CommonImgCache.
            mRequestQueue = RequestQueueBuilder.getInstance(mContext).build();
            ImageLoader imageLoader = new ImageLoader(mRequestQueue, CommonImgCache.getInstance());
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(holder.mImageView, R.drawable.ic_loading, R.drawable.ic_error);
            holder.mImageContainer = imageLoader.get(mUrls.get(position), imageListener);
        } else if (mResIds != null && mUrls == null) {
            // Resource images are set at once, so no request needs tracking or cancelling on this
            // path.
            holder.mImageView.setImageResource(mResIds.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Returns the URL count, the resource count, or 0 when neither list is set; e.g. passing a
        // null list to either constructor gives an empty list view.
        return mUrls != null && mResIds == null ? mUrls.size() : (mResIds != null && mUrls == null) ? mResIds.size() : 0;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        /**
         * Null until this holder's first URL bind; the resource path never sets it.
         */
        ImageLoader.ImageContainer mImageContainer;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.img_certificate);
        }
    }
}
