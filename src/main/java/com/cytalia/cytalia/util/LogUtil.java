package com.cytalia.cytalia.util;

import android.content.Context;
import android.util.Log;

/**
 * Log helpers; the Context form tags the line with the caller's class name.
 */
public class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(Context context, String msg) {
        Log.d(context.getClass().getSimpleName(), msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
