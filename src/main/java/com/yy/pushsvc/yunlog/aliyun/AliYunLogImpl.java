/*
 * Sends formatted log lines to a fixed reporting URL on a background pool. When the server answers
 * with anything other than HTTP 200, it hands the raw line to a LogCacheService, which writes it
 * to disk for a later retry. pushNormal formats the line through the current ILogConfig and then
 * goes through reportCommonLog, which the retry service also calls with cached lines.
 */
package com.yy.pushsvc.yunlog.aliyun;

import android.text.TextUtils;
import android.util.Log;

import com.yy.pushsvc.simplify.AppPushInfo;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.yunlog.ILogConfig;
import com.yy.pushsvc.yunlog.IYunLog;
import com.yy.pushsvc.yunlog.weaknetlog.LogCacheService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class AliYunLogImpl implements IYunLog {
    /**
     * Starts as a YunLogConfig, so pushNormal works before any setConfig call.
     */
    private ILogConfig mLogConfig = new YunLogConfig();
    private static final String TAG = "AliYunLogImpl";
    private LogCacheService mLogCacheService;

    public AliYunLogImpl() {
        setConfig(mLogConfig);
        mLogCacheService = new LogCacheService();
    }

    public ILogConfig getLogConfig() {
        return mLogConfig;
    }

    /**
     * A null argument is ignored, so the previous config stays in place.
     */
    public void setConfig(ILogConfig logConfig) {
        if(logConfig == null) {
            return;
        }

        mLogConfig = logConfig;
    }

    @Override
    public void pushNormal(String logStore, String message) {
        if(isConfigValid()) {
            String logContent = mLogConfig.formatLog(logStore, message);
            reportCommonLog("http://reporting.example/normal/index.php", logContent);

        } else {
            Log.e(TAG, "mLogConfig is invalid", null);
        }
    }

    private boolean isConfigValid() {
        return mLogConfig != null;
    }

    @Override
    public void reportCommonLog(final String urlStr, final String data) {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is a single form field, data=<value>, with the value URL-encoded as
                    // UTF-8.
                    String value = String.format("data=%s", URLEncoder.encode(data, "UTF-8"));

                    boolean isUseDomain = true;
                    // Any non-empty test environment IP switches the flag passed to postHttp to
                    // false.
                    if (! TextUtils.isEmpty(AppPushInfo.getPushTestEnvIp())) {
                        isUseDomain = false;
                    }

                    PushHttpUtil.PushHttpResp pushResp = PushHttpUtil.postHttp(urlStr, value, isUseDomain);
                    int statusCode = pushResp.statusCode;
                    Log.i(TAG, "statusCode = " + statusCode);
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        Log.d(TAG, "respone = " + pushResp.toString() + " body=" + pushResp.result);
                    } else {
                        // 失败了，缓存起来。后面重试
                        if(null != mLogCacheService) {
                            // The unencoded data is queued rather than the form body, so the cache
                            // file holds the same text that LogUploadService later parses and
                            // resends.
                            mLogCacheService.sendMessage(data);
                        }
                    }
                } catch (IOException e) {
                    // An IOException from the post is only printed, and that data is not queued.
                    e.printStackTrace();
                }
            }
        });
    }
}
