package com.yy.pushsvc.report;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.yy.pushsvc.simplify.AppPushInfo;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushLog;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Logs the device in to the push server, which answers {"tokenID": ...}; the token ID is then
 * dispatched as the "yypush" token.
 */
public class YYTokenLoginHttp {
    private static final String URL = "http://push-link.example/push/login";
    private static final YYTokenLoginHttp INSTANCE = new YYTokenLoginHttp();

    public static YYTokenLoginHttp getinstance() {
        return INSTANCE;
    }

    public void registerYYPush(Context context) {
        try {
            JSONObject body = new JSONObject()
                    .put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
                    .put("packageName", context.getPackageName());
            PushHttpUtil.PushHttpResp resp = PushHttpUtil.postHttp(URL, body.toString(),
                    TextUtils.isEmpty(AppPushInfo.getPushTestEnvIp()));
            String tokenID = resp.statusCode == HttpURLConnection.HTTP_OK ? new JSONObject(resp.result).optString("tokenID") : "";
            if (TextUtils.isEmpty(tokenID)) {
                PushReporter.getInstance().reportEvent("register_yypush_failure", "status " + resp.statusCode);
                return;
            }
            PushReporter.getInstance().reportEvent("register_yypush_success");
            TokenStore.getInstance().dispatchToken(context, "yypush", tokenID);
        } catch (Exception e) {
            PushLog.inst().log("YYTokenLoginHttp.registerYYPush exception:" + e);
        }
    }
}
