/*
 * Reacts to connectivity broadcasts and, when the network is available, retries each registration
 * step that has not yet produced a result. The steps are: fetching an FCM token when none is
 * stored and Play services is usable, re-uploading device info, fetching unread messages,
 * re-registering with the Xiaomi push SDK on MIUI devices, and registering the push token ID on a
 * background thread. Each step is gated by state held in TokenStore, AppPushInfo and the HTTP
 * helper singletons, so a repeated broadcast only redoes the work that is still missing. When the
 * network is down it only logs. Exceptions thrown synchronously in onReceive are caught and
 * logged.
 */
package com.yy.pushsvc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yy.pushsvc.report.PushGetUnreadMsgHttp;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.YYPushDeviceInfoHttp;
import com.yy.pushsvc.report.YYTokenLoginHttp;
import com.yy.pushsvc.simplify.AppPushInfo;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.SystemUtil;
import com.yy.pushsvc.yunlog.KLogW;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String       TAG    = "NetworkChangeReceiver";
    /**
     * A single-thread executor runs registerYYPush calls one after another, off the thread that
     * delivers the broadcast.
     */
    ExecutorService executorService  = Executors.newSingleThreadExecutor();

    public NetworkChangeReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // Only an available network triggers the retries below; a lost connection is just
            // logged.
            if (NetUtil.isNetworkAvailable(context)) {
                PushLog.inst().log("NetworkChangeReceiver.onReceive, network changed, network is avaiable");

                // An empty stored FCM token means none has been obtained yet. Play services must
                // report SUCCESS or SERVICE_VERSION_UPDATE_REQUIRED; any other status, such as
                // missing or disabled, skips the FCM step.
                if (TokenStore.getInstance().getFcmToken().equals("") && (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
                    || GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)) {
                    // The fetch is asynchronous, so these listeners run later and outside the
                    // surrounding try/catch.
                    FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                // For a failed task the failure listener below also runs, so this
                                // branch only logs, reports and returns.
                                if (!task.isSuccessful()) {
                                    PushLog.inst().log("NetworkChangeReceiver.onReceive getInstanceId failed:" + task.getException());
                                    Log.e(TAG, "onComplete task is not successful exception:" + task.getException());
                                    PushReporter.getInstance().reportEvent("register_fcm_token_failure", task.getException().getMessage());
                                    KLogW.i("register_fcm_token_failure", task.getException().getMessage());
                                    return;
                                }
                                // If the task succeeded but has no result, the token stays empty
                                // and is reported as a 401 failure in the else branch.
                                String token = "";
                                if (task.getResult() != null) {
                                    token = task.getResult().getToken();
                                }
                                if (!TextUtils.isEmpty(token)) {
                                    // Some callbacks deliver the token wrapped in a JSON object
                                    if (isJsonObject(token)) {
                                        PushReporter.getInstance().newReportSucEvtToHiido("FcmTokenCallBackIsJsonObject");
                                        // isJsonObject has already confirmed a "token" key, so a
                                        // value such as {"token":"abc"} is unwrapped to abc before
                                        // it is stored.
                                        try {
                                            JSONObject jsonObject = new JSONObject(token);
                                            token = jsonObject.getString("token");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    PushLog.inst().log("NetworkChangeReceiver.onReceive  Fcm Token:" + token);
                                    // The same token is handed to TokenStore under "FCM" and added
                                    // to the device info that is uploaded to the push server.
                                    TokenStore.getInstance().dispatchToken(context, "FCM", token);
                                    YYPushDeviceInfoHttp.getInstance().addThirdpartyToken("FCM", token);
                                    PushReporter.getInstance().newReportSucEvtToHiido("FcmTokenResEventId");
                                    PushReporter.getInstance().reportEvent("register_fcm_token_success");

                                    // The app-level callback receives the prefixed form, so token
                                    // abc is delivered as fcm:abc, and only when a callback is
                                    // registered.
                                    String fcmToken = "fcm:" + token;
                                    if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                                        YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(fcmToken);
                                        PushLog.inst().log("NetworkChangeReceiver.onReceive, call IYYPushTokenCallback.onSuccess, token = " + fcmToken);
                                    }
                                } else {
                                    PushReporter.getInstance().newReportFailEvtToHiido("FcmTokenResEventId", "401", "task.getResult().getToken() is empty");
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e(TAG, "onFailure: " + e);
                                PushLog.inst().log("NetworkChangeReceiver.onReceive onFailure exception:" + e);
                                PushReporter.getInstance().newReportFailEvtToHiido("FcmTokenResEventId", "401", e.getMessage());
                                PushReporter.getInstance().reportEvent("register_fcm_token_failure", e.getMessage());
                                KLogW.i("register_fcm_token_failure", e.getMessage());
                            }
                        });
                }

                // Device info is re-uploaded only when the helper reports that an earlier upload
                // still needs retrying.
                if (YYPushDeviceInfoHttp.getInstance().isNeedTryUploadTokenToPushServer()) {
                    PushLog.inst().log("NetworkChangeReceiver.onReceive network is available try upload DeviceInfo again");
                    YYPushDeviceInfoHttp.getInstance().tryUploadDeviceInfoToPushServerByHttp();
                }

                // Unread messages are fetched only if they are needed, no fetch is already
                // running, and the unread flag is not set. The application context is passed
                // because the receiver's context is only valid during this call.
                if (AppPushInfo.getIsNeedGetUnreadMsg() && !PushGetUnreadMsgHttp.getInstance().isRunningGetUnreadMsg() && !AppPushInfo.getUnreadMsgFlag()) {
                    PushLog.inst().log("NetworkChangeReceiver.onReceive network is available try getUnreadMsgFromPushServer");
                    PushGetUnreadMsgHttp.getInstance().getUnreadMsgFromPushServer(context.getApplicationContext());
                }

                // Xiaomi registration needs both an ID and a key configured, a Xiaomi device
                // running MIUI, and an empty system token.
                if (!TextUtils.isEmpty(AppPushInfo.getXiaomiID()) && !TextUtils.isEmpty(AppPushInfo.getXiaomiKey())) {
                    if (SystemUtil.isXiaoMi() && SystemUtil.isMiUi()) {
                        if (TokenStore.getInstance().getSysToken().equals("")) {
                            PushLog.inst().log("NetworkChangeReceiver.onReceive, current xiaomitoken is null, net is connected, call the RegisterXiaomiSdk again");
                            MiPushClient.registerPush(context, AppPushInfo.getXiaomiID(), AppPushInfo.getXiaomiKey());
                        }
                    }
                }

                // An empty token ID means push registration has not completed, so registerYYPush
                // is queued on the executor.
                if (TokenStore.getInstance().getTokenID().equals("")) {
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            YYTokenLoginHttp.getinstance().registerYYPush(context);
                        }
                    });
                }
            } else {
                PushLog.inst().log("NetworkChangeReceiver.onReceive, network changed, network is disable");
            }
        } catch (Exception e) {
            PushLog.inst().log("NetworkChangeReceiver.onReceive, exception:" + e.toString());
        }
    }

    /**
     * Returns true only when the value parses as a JSON object that has a "token" key. A plain
     * token string throws during parsing and returns false, so it is stored unchanged.
     */
    private boolean isJsonObject(String value) {
        try {
            JSONObject tmpJson = new JSONObject(value);
            if (tmpJson.has("token")) {
                PushLog.inst().log("NetworkChangeReceiver.isJsonObject getToken from fcm , token:" + tmpJson.getString("token"));
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            PushLog.inst().log("NetworkChangeReceiver.isJsonObject exception:" + e);
            return false;
        }
    }

}
