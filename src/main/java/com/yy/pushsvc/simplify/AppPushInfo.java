package com.yy.pushsvc.simplify;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.pushsvc.YYPush;

/**
 * The push SDK's settings. The FCM token and its dealt-with mark are kept in the SDK's preferences,
 * the rest lives for the process.
 */
public class AppPushInfo {
    private static final String PREFS = "yypush_app_info";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_DEAL_FCM_TOKEN = "deal_fcm_token";

    /** host[:port] that replaces the servers' domains when set. */
    private static volatile String pushTestEnvIp = "";
    private static final boolean isNeedGetUnreadMsg = true;
    private static volatile boolean unreadMsgFlag = false;
    private static volatile String xiaomiID = "";
    private static volatile String xiaomiKey = "";

    private static SharedPreferences prefs() {
        Context context = YYPush.getInstace().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getPushTestEnvIp() {
        return pushTestEnvIp;
    }

    public static void setPushTestEnvIp(String ip) {
        pushTestEnvIp = ip == null ? "" : ip;
    }

    public static boolean isDealFcmToken() {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean(KEY_DEAL_FCM_TOKEN, false);
    }

    public static void setIsDealFcmToken() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_DEAL_FCM_TOKEN, true).commit();
        }
    }

    public static void saveFcmToken(String token) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_FCM_TOKEN, token).commit();
        }
    }

    public static String getFcmToken() {
        SharedPreferences prefs = prefs();
        return prefs == null ? "" : prefs.getString(KEY_FCM_TOKEN, "");
    }

    public static boolean getIsNeedGetUnreadMsg() {
        return isNeedGetUnreadMsg;
    }

    /** Set once the unread messages have been fetched in this process. */
    public static boolean getUnreadMsgFlag() {
        return unreadMsgFlag;
    }

    public static void setUnreadMsgFlag(boolean flag) {
        unreadMsgFlag = flag;
    }

    public static String getXiaomiID() {
        return xiaomiID;
    }

    public static String getXiaomiKey() {
        return xiaomiKey;
    }

    public static void setXiaomiAppInfo(String id, String key) {
        xiaomiID = id == null ? "" : id;
        xiaomiKey = key == null ? "" : key;
    }
}
