package com.yy.pushsvc.receiver;

import android.text.TextUtils;

import com.yy.pushsvc.IYYPushTokenCallback;
import com.yy.pushsvc.simplify.AppPushInfo;

/**
 * Holds the app's token callback. A token saved while none was set is handed over when one is set.
 */
public class YYPushCallBackManager {
    private static final YYPushCallBackManager INSTANCE = new YYPushCallBackManager();
    private volatile IYYPushTokenCallback pushTokenCallBack;

    public static YYPushCallBackManager getInstance() {
        return INSTANCE;
    }

    public IYYPushTokenCallback getPushTokenCallBack() {
        return pushTokenCallBack;
    }

    public void setPushTokenCallBack(IYYPushTokenCallback callBack) {
        pushTokenCallBack = callBack;
        String saved = AppPushInfo.getFcmToken();
        if (callBack != null && !TextUtils.isEmpty(saved)) {
            callBack.onSuccess(saved);
        }
    }
}
