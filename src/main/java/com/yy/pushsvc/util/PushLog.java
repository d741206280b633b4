package com.yy.pushsvc.util;

import android.util.Log;

/**
 * The push SDK's log, written to logcat.
 */
public class PushLog {
    private static final PushLog INSTANCE = new PushLog();
    private static final String TAG = "YYPush";

    public static PushLog inst() {
        return INSTANCE;
    }

    public void log(String msg) {
        Log.i(TAG, msg == null ? "null" : msg);
    }
}
