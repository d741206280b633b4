package com.yy.pushsvc;

/**
 * Told of each third-party push token, prefixed with its channel ("fcm:", "huawei:").
 */
public interface IYYPushTokenCallback {
    void onSuccess(String token);

    void onUpdateServerUninstallFcmToken(String token);
}
