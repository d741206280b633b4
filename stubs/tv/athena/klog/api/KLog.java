// Stand-in for the platform SDK's KLog, which no registry here serves: writes to android.util.Log.
package tv.athena.klog.api;

import android.util.Log;

public final class KLog {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
