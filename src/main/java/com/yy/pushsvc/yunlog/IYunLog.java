package com.yy.pushsvc.yunlog;

/**
 * A remote log: pushNormal formats and sends one line, reportCommonLog posts a formatted line.
 */
public interface IYunLog {
    void pushNormal(String logStore, String message);

    void reportCommonLog(String urlStr, String data);
}
