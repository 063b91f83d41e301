// Stand-in for the Fuiou payment SDK (com.fuiou.pay): its key-value store, in SharedPreferences.
package com.fuiou.pay.util;

import android.content.Context;

public class AppConfig {
    private static final String PREFS = "fuiou_pay";

    private AppConfig() {
    }

    /** The stored value, "" when absent. */
    public static String getData(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setData(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
