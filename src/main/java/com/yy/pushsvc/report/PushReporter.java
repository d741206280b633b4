package com.yy.pushsvc.report;

import android.content.Context;

import com.yy.pushsvc.util.PushLog;

/**
 * The push SDK's event and Hiido stats reports. The stats SDK is absent: each report goes to the log.
 */
public class PushReporter {
    private static final PushReporter INSTANCE = new PushReporter();
    private Context context;

    public static PushReporter getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void reportEvent(String event) {
        PushLog.inst().log("PushReporter.reportEvent " + event);
    }

    public void reportEvent(String event, String msg) {
        PushLog.inst().log("PushReporter.reportEvent " + event + " msg=" + msg);
    }

    public void newReportSucEvtToHiido(String eventId) {
        PushLog.inst().log("PushReporter.hiido success " + eventId);
    }

    public void newReportFailEvtToHiido(String eventId, String failCode, String failMsg) {
        PushLog.inst().log("PushReporter.hiido failure " + eventId + " code=" + failCode + " msg=" + failMsg);
    }
}
