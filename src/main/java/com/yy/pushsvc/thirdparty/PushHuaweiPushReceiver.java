/*
 * Receives Huawei push callbacks. onToken records the registration state, dispatches the token to
 * TokenStore and the device-info uploader under "HUAWEI", reports success, and passes a
 * "huawei:"-prefixed copy to the registered token callback; a null token or any exception is
 * recorded as a failure with code "401". Pass-through messages are decoded to a string and handed
 * to TokenStore, whose result becomes the return value. Connection state is only logged.
 */
package com.yy.pushsvc.thirdparty;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.yy.pushsvc.receiver.YYPushCallBackManager;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.TokenRegisterState;
import com.yy.pushsvc.report.YYPushDeviceInfoHttp;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;
import com.yy.pushsvc.yunlog.KLogW;

/**
 * 华为token接收
 */
public class PushHuaweiPushReceiver extends PushReceiver {

    @Override
    public final void onToken(Context context, String token, Bundle extras) {
        try {
            // A null token returns early, so nothing is dispatched and no callback is made.
            if(token == null) {
                TokenRegisterState.getInstance().addRegisterTokenState("HUAWEI", false, "401", "onToken is null");
                PushReporter.getInstance().reportEvent("register_huawei_token_failure", "onToken is null");
                KLogW.i("register_huawei_token_failure", "onToken is null");
                PushLog.inst().log("PushHuaweiPushReceiver.onToken token is null");
                return;
            }

            PushLog.inst().log("PushHuaweiPushReceiver.onToken huawei token:" + token);
            TokenRegisterState.getInstance().addRegisterTokenState("HUAWEI", true, null, null);
            TokenStore.getInstance().dispatchToken(context, "HUAWEI", token);
            YYPushDeviceInfoHttp.getInstance().addThirdpartyToken("HUAWEI", token);
            PushReporter.getInstance().reportEvent("register_huawei_token_success");
            KLogW.i("register_huawei_token_success", token);

            //转换上报
            token = "huawei:" + token;

            // With no callback registered, the prefixed token is dropped; unlike the FCM path, it
            // is not saved.
            if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                PushLog.inst().log(
                        "PushHuaweiPushReceiver.onToken " +
                                ", call IYYPushTokenCallback.onSuccess, token = " + token
                );
                YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(token);
            }
        } catch (Exception e) {
            // e.getMessage() may be null, in which case the failure is recorded and reported with
            // a null reason.
            TokenRegisterState.getInstance().addRegisterTokenState("HUAWEI", false, "401", e.getMessage());
            PushReporter.getInstance().reportEvent("register_huawei_token_failure", e.getMessage());
            KLogW.i("register_huawei_token_failure", e.getMessage());
            PushLog.inst().log("PushHuaweiPushReceiver.onToken error: " + StringUtil.exception2String(e));
        }
    }


    /**
     * 后台透传消息处理
     */
    @Override
    public final boolean onPushMsg(Context context, byte[] content, Bundle extras) {
        if (null == content) {
            return false;
        }else{
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String message = new String(content);
            return TokenStore.getInstance().dispacthMsg(context, "HUAWEI", message);
        }
    }

    @Override
    public void onPushState(Context context, boolean pushstate) {
        PushLog.inst().log("PushHuaweiPushReceiver.onPushState Push连接状态为:" + pushstate);
    }

    @Override
    public final void onEvent(Context context, Event event, Bundle extras) {
    }

}
