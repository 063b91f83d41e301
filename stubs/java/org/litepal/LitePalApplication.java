// Stand-in for the LitePal ORM library (org.litepal 1.x, not in any registry reachable here):
// only the calls this app makes. The manifest names this Application; it keeps the context.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
