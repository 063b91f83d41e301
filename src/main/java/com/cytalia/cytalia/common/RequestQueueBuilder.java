/*
 * Process-wide holder for one Volley RequestQueue. The queue is created lazily on the first
 * getInstance call and returned by every build() call.
 */
package com.cytalia.cytalia.common;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueBuilder {

    /**
     * volatile so that the double-checked locking in getInstance never exposes a half-constructed
     * instance to another thread.
     */
    private static volatile RequestQueueBuilder mRequestQueueBuilder = null;

    private RequestQueue mRequestQueue = null;

    private RequestQueueBuilder(Context context) {
        if (mRequestQueue == null) {
            // The application context keeps the queue from holding on to whichever component first
            // asked for it.
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    /**
     * Only the first caller's context is used to build the queue; contexts passed in later calls
     * are ignored.
     */
    public static RequestQueueBuilder getInstance(Context context) {
        if (mRequestQueueBuilder == null) {
            synchronized (RequestQueueBuilder.class) {
                if (mRequestQueueBuilder == null) {
                    mRequestQueueBuilder = new RequestQueueBuilder(context);
                }
            }
        }

        return mRequestQueueBuilder;
    }

    public RequestQueue build() {
        return mRequestQueue;
    }
}
