/*
 * Receives Firebase Cloud Messaging callbacks. Data messages that carry a nonzero msgid are
 * wrapped in a JSON object holding the payload, msgid, pushid and the raw data map, then handed to
 * TokenStore as channel "FCM". New tokens are unwrapped if they arrive as JSON, reported,
 * dispatched on PushThreadPool, and either passed to the registered token callback or saved
 * through AppPushInfo. The context field is set in onNewToken before the pooled task is queued,
 * because that task reads it.
 */
package com.yy.pushsvc.thirdparty;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.yy.pushsvc.receiver.YYPushCallBackManager;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.TokenRegisterState;
import com.yy.pushsvc.report.YYPushDeviceInfoHttp;
import com.yy.pushsvc.simplify.AppPushInfo;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.yunlog.KLogW;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FCM消息接收
 */
public class PushFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "PushFirebaseMessagingSe";
    /**
     * Set from getApplicationContext in onNewToken and read later by the background task there; it
     * stays null until the first token arrives.
     */
    Context context = null;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        PushLog.inst().log(
                "PushFirebaseMessagingService.onMessageReceived receive msg");
        String payload = "";
        // Only data messages are forwarded; a message with an empty data map goes straight to the
        // notification check, which just logs the body.
        if (message.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + message.getData());
            if (message.getData().containsKey("payload")) {
                payload = message.getData().get("payload");
            }
            // Missing keys leave msgid and pushid at 0, and a msgid of 0 drops the whole message
            // below.
            long msgid = 0;
            if (message.getData().containsKey("msgid")) {
                msgid = Long.parseLong(message.getData().get("msgid"));
            }
            long pushid = 0;
            if (message.getData().containsKey("pushid")) {
                pushid = Long.parseLong(message.getData().get("pushid"));
            }
            // 校验一下消息的有效性
            if (msgid == 0) {
                PushLog.inst().log(
                        "PushFirebaseMessagingSe.onMessageReceived msgid is 0 filter the msg");
                return;
            }
            // For data {msgid: "12", payload: "p"} this builds
            // {"payload":"p","msgid":12,"pushid":0,"MsgData":{...}}, so the ids become numbers
            // rather than the original strings.
            JSONObject jsonMsg = new JSONObject();
            try {
                jsonMsg.put("payload", payload);
                jsonMsg.put("msgid", msgid);
                jsonMsg.put("pushid", pushid);
                jsonMsg.put("MsgData", message.getData());
                KLogW.i(TAG, jsonMsg.toString());
                TokenStore.getInstance().dispacthMsg(this,
                        "FCM", jsonMsg);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: "
                    + message.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String newToken) {
        try {
            String fcmToken = "";
            PushReporter.getInstance().init(getApplicationContext());
            // The token may arrive as a plain string or as JSON with a "token" field; isJsonObject
            // is true only for JSON with that field, so "{'token':'abc'}" yields "abc" and "abc"
            // passes through unchanged.
            if (isJsonObject(newToken)) { // "{'token':'cGtl3456I'}"
                PushReporter.getInstance().newReportSucEvtToHiido("FcmTokenCallBackIsJsonObject");
                JSONObject jsonObject = new JSONObject(newToken);
                fcmToken = jsonObject.getString("token");
            } else {
                fcmToken = newToken;
            }
            Log.d(TAG, "token: " + fcmToken);
            PushLog.inst().log("PushFirebaseMessagingSe.onNewToken NewToken:" + fcmToken);
            context = getApplicationContext();
            //转换上报
            YYPushDeviceInfoHttp.getInstance()
                    .addThirdpartyToken("FCM", fcmToken);
            PushReporter.getInstance().reportEvent("register_fcm_token_success");
            KLogW.i("register_fcm_token_success", fcmToken);
            // Once AppPushInfo reports the FCM token as handled, the task returns before recording
            // state or dispatching; otherwise it marks it handled first. It re-parses newToken
            // because fcmToken is assigned in two branches and so cannot be captured by the
            // anonymous class.
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    boolean isDeal = AppPushInfo.isDealFcmToken();
                    if (isDeal){
                        return;
                    }
                    AppPushInfo.setIsDealFcmToken();
                    TokenRegisterState.getInstance().addRegisterTokenState("FCM", true, null, null);
                    if (isJsonObject(newToken)) { // "{'token':'cGtl3456I'}"
                        try {
                            PushReporter.getInstance().newReportSucEvtToHiido("FcmTokenCallBackIsJsonObject");
                            JSONObject jsonObject = new JSONObject(newToken);
                            TokenStore.getInstance().dispatchToken(context, "FCM", jsonObject.getString("token"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        TokenStore.getInstance().dispatchToken(context, "FCM", newToken);
                    }
                }
            });
            //转换上报
            String tokenStr = "fcm:" + fcmToken;

            if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(tokenStr);
                PushLog.inst().log(
                        "PushFirebaseMessagingSe.onNewToken, call IYYPushTokenCallback.onSuccess, token = "
                                + tokenStr
                );
                YYPushCallBackManager.getInstance().getPushTokenCallBack().onUpdateServerUninstallFcmToken(fcmToken);
            } else {
                Log.e(TAG, "onNewToken callback is null");
                // With no callback registered, the prefixed token is kept through AppPushInfo
                // instead of being delivered.
                AppPushInfo.saveFcmToken(tokenStr);
            }
        } catch (Exception e) {
            PushLog.inst().log("PushFirebaseMessagingSe.onNewToken exception:" + e);
        }
    }

    @Override
    public void onDeletedMessages() {
        PushReporter.getInstance().newReportSucEvtToHiido("FcmDeleteMessageEventId");
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
    }


    /**
     * 判断返回的数据是否是含token的json格式
     */
    private boolean isJsonObject(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            // Valid JSON without a "token" key and text that is not a JSON object both give false.
            boolean isjsonobject = jsonObject.has("token");
            if (isjsonobject) {
                PushLog.inst().log("PushFirebaseMessagingSe.isJsonObject getToken from fcm , token:" + jsonObject.getString("token"));
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            PushLog.inst().log("PushFirebaseMessagingSe.isJsonObject exception:" + e);
        }
        return false;
    }
}
