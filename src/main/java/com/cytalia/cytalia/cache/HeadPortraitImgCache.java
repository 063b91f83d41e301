package com.cytalia.cytalia.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of avatars and zoomed images (an eighth of the heap), kept apart from CommonImgCache.
 */
public class HeadPortraitImgCache implements ImageLoader.ImageCache {
    private static HeadPortraitImgCache sInstance;
    private LruCache<String, Bitmap> mCache;

    private HeadPortraitImgCache() {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public static synchronized HeadPortraitImgCache getInstance() {
        if (sInstance == null) {
            sInstance = new HeadPortraitImgCache();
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
