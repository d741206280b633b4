// Stand-in for the platform SDK's short-named log entry b.b(tag, msg), which no registry here serves: writes to android.util.Log.
package tv.athena.klog.api;

import android.util.Log;

public final class b {
    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }
}
