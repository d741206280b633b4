// Stand-in for the AppsFlyer attribution SDK, which no registry here serves: start() only records that tracking began.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        Log.i("AppsFlyerLib", "start " + context.getPackageName());
    }
}
