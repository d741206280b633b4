package com.yy.pushsvc.yunlog.aliyun;

import com.yy.pushsvc.yunlog.ILogConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Formats a log line as one JSON object whose "time" (yyyy-MM-dd HH:mm:ss) LogUploadService reads back.
 */
public class YunLogConfig implements ILogConfig {
    @Override
    public String formatLog(String logStore, String message) {
        try {
            return new JSONObject()
                    .put("logStore", logStore)
                    .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()))
                    .put("message", message)
                    .toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
