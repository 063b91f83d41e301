/*
 * Keeps decoded bitmaps in memory keyed by URL for Volley's ImageLoader, through one lazily
 * created instance per process; the LruCache evicts the least recently used entries once their
 * total byte size passes the limit.
 */
package com.cytalia.cytalia.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of the app's images (an eighth of the heap), shared by the Volley ImageLoaders.
 */
public class CommonImgCache implements ImageLoader.ImageCache {
    private static CommonImgCache sInstance;
    private LruCache<String, Bitmap> mCache;

    protected CommonImgCache() {
        // maxMemory is in bytes and sizeOf below counts bytes, so the units match; a 256 MB heap
        // gives a 32 MB budget.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized CommonImgCache getInstance() {
        if (sInstance == null) {
            sInstance = new CommonImgCache();
        }
        return sInstance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
