package com.yy.pushsvc.yunlog;

public interface ILogConfig {
    /** One log line for the log server. */
    String formatLog(String logStore, String message);
}
