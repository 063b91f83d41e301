/*
 * Shows an image from a url in an ImageView through one lazily created Volley ImageLoader, which
 * shares the app's request queue and HeadPortraitImgCache. An empty or null url shows the default
 * resource and sends no request.
 */
package com.cytalia.cytalia.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.cytalia.cytalia.cache.HeadPortraitImgCache;
import com.cytalia.cytalia.common.RequestQueueBuilder;

/**
 * Loads an (avatar) image through Volley; an empty url shows the default image.
 */
public class ImageLoaderUtil {
    /**
     * Built on the first call with a non-empty url and then reused by every later call in the
     * process.
     */
    private static ImageLoader sImageLoader;

    private ImageLoaderUtil() {
    }

    public static void getImage(Context context, ImageView view, String url, int defaultResId, int errorResId) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(defaultResId);
            return;
        }
        if (sImageLoader == null) {
            sImageLoader = new ImageLoader(RequestQueueBuilder.getInstance(context).build(),
                    HeadPortraitImgCache.getInstance());
        }
        // The listener shows defaultResId until the load ends, then either the bitmap or
        // errorResId.
        sImageLoader.get(url, ImageLoader.getImageListener(view, defaultResId, errorResId));
    }
}
