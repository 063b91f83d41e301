/*
 * Holds one process-wide RequestQueue and ImageLoader in static fields. init creates both on its
 * first call, caching images in CommonImgCache's shared instance; later calls do nothing.
 */
package com.cytalia.cytalia.lunbo;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.cytalia.cytalia.cache.CommonImgCache;
import com.cytalia.cytalia.common.RequestQueueBuilder;

/**
 * Queue and ImageLoader of the home slider; init must run before Advertisements loads images.
 */
public class RequestManager {
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;

    private RequestManager() {
    }

    public static void init(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = RequestQueueBuilder.getInstance(context).build();
            mImageLoader = new ImageLoader(mRequestQueue, CommonImgCache.getInstance());
        }
    }

    /**
     * Returns null until init has run.
     */
    public static ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
