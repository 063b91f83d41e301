package com.cytalia.cytalia.cache;

/**
 * Memory cache of avatars and zoomed images (an eighth of the heap), kept apart from CommonImgCache.
 */
public class HeadPortraitImgCache extends CommonImgCache {
    private static HeadPortraitImgCache sInstance;

    public static synchronized HeadPortraitImgCache getInstance() {
        if (sInstance == null) {
            sInstance = new HeadPortraitImgCache();
        }
        return sInstance;
    }
}
