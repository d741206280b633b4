package com.yy.pushsvc.report;

import android.text.TextUtils;

import com.yy.pushsvc.simplify.AppPushInfo;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;

import java.net.HttpURLConnection;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Uploads the device's third-party tokens to the push server. An upload that fails stays pending
 * until a later try succeeds.
 */
public class YYPushDeviceInfoHttp {
    private static final String URL = "http://push-link.example/push/deviceInfo";
    private static final YYPushDeviceInfoHttp INSTANCE = new YYPushDeviceInfoHttp();
    private final ConcurrentHashMap<String, String> thirdpartyTokens = new ConcurrentHashMap<>();
    private volatile boolean needUpload = false;

    public static YYPushDeviceInfoHttp getInstance() {
        return INSTANCE;
    }

    public void addThirdpartyToken(String type, String token) {
        thirdpartyTokens.put(type, token);
        needUpload = true;
        tryUploadDeviceInfoToPushServerByHttp();
    }

    public boolean isNeedTryUploadTokenToPushServer() {
        return needUpload;
    }

    public void tryUploadDeviceInfoToPushServerByHttp() {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject()
                            .put("tokenID", TokenStore.getInstance().getTokenID())
                            .put("thirdTokens", new JSONObject(thirdpartyTokens))
                            .put("tokenState", TokenRegisterState.getInstance().toJson());
                    PushHttpUtil.PushHttpResp resp = PushHttpUtil.postHttp(URL, body.toString(),
                            TextUtils.isEmpty(AppPushInfo.getPushTestEnvIp()));
                    needUpload = resp.statusCode != HttpURLConnection.HTTP_OK;
                    PushLog.inst().log("YYPushDeviceInfoHttp upload status=" + resp.statusCode);
                } catch (Exception e) {
                    PushLog.inst().log("YYPushDeviceInfoHttp upload exception:" + e);
                }
            }
        });
    }
}
