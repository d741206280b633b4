package com.yy.pushsvc.yunlog;

import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.yunlog.aliyun.AliYunLogImpl;

/**
 * The weak-network log: each line goes to the local log and to the remote log server.
 */
public class KLogW {
    private static final String LOG_STORE = "pushsdk";
    private static IYunLog yunLogImpl;

    public static synchronized IYunLog getYunLogImpl() {
        if (yunLogImpl == null) {
            yunLogImpl = new AliYunLogImpl();
        }
        return yunLogImpl;
    }

    public static void i(String tag, String msg) {
        PushLog.inst().log(tag + " " + msg);
        getYunLogImpl().pushNormal(LOG_STORE, tag + " " + msg);
    }
}
