/*
 * Shows a list of image URLs in a RecyclerView, one item_img row per URL, loading each through a
 * Volley ImageLoader backed by CommonImgCache and the queue from RequestQueueBuilder. Row taps are
 * passed to an optional OnItemClickListener registered through setOnItemClickListener.
 */
package com.cytalia.cytalia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.cytalia.cytalia.R;
import com.cytalia.cytalia.cache.CommonImgCache;
import com.cytalia.cytalia.common.RequestQueueBuilder;

import java.util.List;

public class AuthenticationAdapter extends RecyclerView.Adapter<AuthenticationAdapter.ItemViewHolder> {

    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    OnItemClickListener mOnItemClickListener;
    private LayoutInflater mInflater;
    private List<String> mImageList;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private Response.ErrorListener mErrorListener;

    public AuthenticationAdapter(Context context, List<String> list) {
        mInflater = LayoutInflater.from(context);
        mImageList = list;
        mRequestQueue = RequestQueueBuilder.getInstance(context).build();
        // Built once per adapter, so every row's request goes through this one loader and its
        // cache.
        mImageLoader = new ImageLoader(mRequestQueue, CommonImgCache.getInstance());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_img, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The listener shows ic_loading while the request runs and ic_error if it fails.
        ImageLoader.ImageListener imgListener = ImageLoader.getImageListener(holder.mImageView, R.drawable.ic_loading, R.drawable.ic_error);
        // Asks for the image scaled to at most 180 by 180 pixels; the URL is read by position from
        // the caller's list, which must stay in step with the adapter.
        mImageLoader.get(mImageList.get(position), imgListener, 180, 180);
    }

    @Override
    public int getItemCount() {
        // Counts the caller's list directly, so a null list throws here.
        return mImageList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mImageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target.
            itemView.setOnClickListener(this);
            mImageView = (ImageView) itemView.findViewById(R.id.imageView);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The position is looked up at tap time, so it matches the row's current place
                // after rebinds.
                mOnItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

}
