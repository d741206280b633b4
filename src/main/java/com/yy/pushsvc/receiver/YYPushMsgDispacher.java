/*
 * Routes push-related intents to the IMsgArriveCallback supplied by init, using the context stored
 * at the same time. dispatch checks intent extras in a fixed order. Intents marked
 * serviceProcPullMainProc, unread-message batches and template-intercepted payloads end the
 * dispatch early. Otherwise the payload, token, bind, unbind, tag and notification checks each run
 * independently, so one intent can raise several callbacks. Every on* method forwards only when a
 * callback is set, so events arriving before init are dropped. Token storage runs on
 * PushThreadPool while the callback runs on the caller's thread, and any exception is caught and
 * logged.
 */
package com.yy.pushsvc.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.yy.pushsvc.IMsgArriveCallback;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.template.TemplateManager;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.yunlog.KLogW;

import java.util.Map;

import org.json.JSONArray;

public class YYPushMsgDispacher {
    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * guarantees that a single instance is created even under concurrent calls.
     */
    private static class Holder {
        static YYPushMsgDispacher dispacher = new YYPushMsgDispacher();
    }

    private static final String TAG  = "YYPushMsgDispacher";
    /**
     * Both fields stay null until init. ctx, not the sender of the intent, is the context passed
     * to TemplateManager and to every callback from dispatch.
     */
    private IMsgArriveCallback  callback;
    private Context             ctx;


    public static YYPushMsgDispacher getInstance() {
        return Holder.dispacher;
    }

    /**
     * Calling init again replaces both the context and the callback for all later dispatches.
     */
    public void init(Context ctx, IMsgArriveCallback callback) {
        this.ctx = ctx;
        this.callback = callback;
    }

    final public void dispatch(final Intent intent) {
        try {
            PushLog.inst().log( TAG + ".onReceive received broadcast, intent action=" + (intent == null ? "null": intent.getAction()));
            // Intents carrying this extra are ignored completely and produce no callback.
            if (intent != null && intent.hasExtra("serviceProcPullMainProc")) {
                return;
            }
            // An unread batch is processed only when ChannelType is present, and it returns either
            // way, so none of the later checks run for such an intent.
            if (intent != null && intent.hasExtra("unreadMsgJson")) {
                PushLog.inst().log( TAG + ".onReceive intent contains unreadMsgJson");
                if (intent.hasExtra("ChannelType")) {
                    JSONArray jsonArray = new JSONArray(intent.getStringExtra("unreadMsgJson"));
                    // TemplateManager receives this dispatcher and returns the array still to be
                    // reported; a null or empty result raises no unread callback.
                    JSONArray arrayAfterHandle = TemplateManager.getInstance().handleUnreadTemplateNotification(ctx, jsonArray, intent.getStringExtra("ChannelType"), this);
                    //如果有接收的消息，需要上报
                    if(arrayAfterHandle != null && arrayAfterHandle.length()>0){
                        onPushUnreadMsgReceived(ctx, intent.getStringExtra("ChannelType"), arrayAfterHandle);
                    }
                }
                return;
            }

            if (intent != null && intent.hasExtra("payload")) {
                // When TemplateManager consumes the payload, only onPushMsgIntercept fires and
                // dispatch stops. Otherwise the payload falls through to normal message handling
                // below.
                boolean res = TemplateManager.getInstance().templateNotificationIntercept(ctx, intent);
                if (res) {
                    onPushMsgIntercept(intent.getLongExtra("MsgID", 0), intent.getByteArrayExtra("payload"), intent.getStringExtra("ChannelType"), this.ctx);
                    return;
                }
            }

            // message received
            if (intent != null && intent.hasExtra("payload")) {
                PushLog.inst().log(TAG + ".onReceive intent contains payload.");
                // A message callback requires both MsgID and MsgType, and MsgType must not be
                // "yypush". Payloads that fail this check raise no message callback. A missing
                // MsgID defaults to 0.
                if (intent.hasExtra("MsgID") && intent.hasExtra("MsgType") && !intent.getStringExtra("MsgType").equals("yypush")) {
                    if (intent.hasExtra("MsgData")) {
                        PushLog.inst().log(TAG + ".onReceive intent contains payload, call onPushMessageReceived contain MsgData");
                        // The cast is unchecked, so the entries of MsgData are assumed to be
                        // strings.
                        Map<String, String> map = (Map<String, String>) intent.getSerializableExtra("MsgData");
                        onPushMessageReceived(
                            intent.getLongExtra("MsgID", 0),
                            intent.getByteArrayExtra("payload"),
                            intent.getStringExtra("ChannelType"),
                            ctx, map);
                    } else {
                        onPushMessageReceived(
                            intent.getLongExtra("MsgID", 0),
                            intent.getByteArrayExtra("payload"),
                            intent.getStringExtra("ChannelType"),
                            ctx, null);
                        PushLog.inst().log(TAG + ".onReceive intent contains payload, call onPushMessageReceived MsgData is null");
                    }
                }
            }

            if (intent != null && intent.hasExtra("token_key_v1")) {
                // The token bytes are decoded with the platform default charset for storage and
                // logging, while the callback still receives the raw bytes.
                final byte[] token = intent.getByteArrayExtra("token_key_v1");
                String realTokenType = intent.getStringExtra("RealTokenType");
                final String tokenStr = new String(token);
                final String tokenType = realTokenType;
                // A missing RealTokenType returns from dispatch, which also skips any bind, tag or
                // notification extras on the same intent.
                if (tokenType == null) {
                    PushLog.inst().log(TAG + ".onReceive invalid token or push type or token type");
                    return;
                } else {
                    // Storage runs on the pool, so onTokenReceived below may run before addToken
                    // has finished.
                    PushThreadPool.getPool().execute(new Runnable() {
                        @Override
                        public void run() {

                            if (tokenType.equals("yypush")) {
                                TokenStore.getInstance().addToken(ctx, "yypush", tokenStr);
                            } else {
                                TokenStore.getInstance().addToken(ctx, tokenType, tokenStr);
                            }
                        }

                    });
                    PushLog.inst().log(TAG + ".onReceive intent contains token, token=" + tokenStr + ", tokentype = " + tokenType);
                    // needEncrypt is true for every token type except "yypush".
                    onTokenReceived(tokenType, token, !tokenType.equals("yypush"), this.ctx);
                }

            }

            // app bind res
            if (intent != null && intent.hasExtra("RegPushAppRes")) {
                // The default of -1 is used only if the extra is present but holds no int value.
                int resCode = intent.getIntExtra("RegPushAppRes", -1);
                PushLog.inst().log(TAG + ".onReceive intent contains reg push app res resCode:" + resCode);
                onAppBindRes(resCode, intent.getStringExtra("account"), ctx);
            }

            // app unbind res
            if (intent != null && intent.hasExtra("UnregPushAppRes")) {
                int resCode = intent.getIntExtra("UnregPushAppRes", -1);
                PushLog.inst().log(TAG + ".onReceive intent contains unreg push app res resCode:" + resCode);
                onAppUnbindRes(resCode, intent.getStringExtra("account"), ctx);
            }

            // set tag res
            if (intent != null && intent.hasExtra("setTagRes")) {
                int resCode = intent.getIntExtra("setTagRes", -1);
                PushLog.inst().log(TAG + ".onReceive intent contains set tag res resCode:" + resCode);
                onSetTagRes(resCode, ctx);
            }
            // del tag res
            if (intent != null && intent.hasExtra("delTagRes")) {
                int resCode = intent.getIntExtra("delTagRes", -1);
                PushLog.inst().log(TAG + ".onReceive intent contains del tag res resCode:" + resCode);
                onDelTagRes(resCode, ctx);
            }

            // PushBroadcastType selects a notification click or arrival; any other value is
            // ignored. Here the MsgID default is -1 rather than 0, and the bytes come from
            // NotificationPayload rather than payload.
            String broadcastType = (intent == null ? null : intent.getStringExtra("PushBroadcastType"));
            if (broadcastType != null) {
                if (broadcastType.equals("NotificationClicked")) {
                    long msgID = intent.getLongExtra("MsgID", -1);
                    byte[] payload = intent.getByteArrayExtra("NotificationPayload");
                    String channelType = intent.getStringExtra("ChannelType");
                    PushLog.inst().log( TAG + ".onReceive notification is clicked=" + msgID);
                    onNotificationClicked(msgID, payload, channelType, this.ctx);
                } else if (broadcastType.equals("NotificationArrived")) {
                    long msgID = intent.getLongExtra("MsgID", -1);
                    byte[] payload = intent.getByteArrayExtra("NotificationPayload");
                    String channelType = intent.getStringExtra("ChannelType");
                    PushLog.inst().log( TAG + ".onReceive notification is arrived=" + msgID);
                    onNotificationArrived(msgID, payload, channelType, this.ctx);
                }
            }

        } catch (Exception e) {
            PushLog.inst().log(TAG + ".onReceive exception:" + e);
        }

    }

    /**
     * Like every on* forwarder below, this does nothing when no callback has been registered.
     */
    public void onTokenReceived(String tokenType, byte[] token, boolean needEncrypt, Context context) {
        if ( this.callback != null) {
            this.callback.onTokenReceived(tokenType, token, needEncrypt, context);
        }
    }

    /**
     * Probe payloads are filtered out here, so they never reach the callback, even when a callback
     * is set.
     */
    public void onPushMessageReceived(long msgID, byte[] payload, String channelType, Context context, Map<String, String> data) {
        if (this.callback != null ) {
            if (isProbe(payload)) {
                return;
            }
            this.callback.onPushMessageReceived(msgID, payload, channelType, context, data);
        }
    }

    public void onAppBindRes(int resCode, String account, Context context) {
        if ( this.callback != null ) {
            this.callback.onAppBindRes(resCode, account, context);
        }
    }

    public void onAppUnbindRes(int resCode, String account, Context context) {
        if ( this.callback != null ) {
            this.callback.onAppUnbindRes(resCode, account, context);
        }
    }

    public void onNotificationArrived(long msgID, byte[] payload, String channelType, Context context) {
        if ( this.callback !=null ) {
            this.callback.onNotificationArrived(msgID, payload, channelType, context);
        }
    }

    public void onNotificationClicked(long msgID, byte[] payload, String channelType, Context context) {
        if ( this.callback != null ) {
            this.callback.onNotificationClicked(msgID, payload, channelType, context);
        }
    }



    public void onSetTagRes(int resCode, Context context) {
        if ( this.callback != null ) {
            this.callback.onSetTagRes(resCode, context);
        }
    }


    public void onDelTagRes(int resCode, Context context) {
        if ( this.callback != null ) {
            this.callback.onDelTagRes(resCode, context);
        }
    }


    public void onPushUnreadMsgReceived(Context context, String channelType, JSONArray unreadMsgData) {
        if (this.callback != null) {
            this.callback.onPushUnreadMsgReceived(context, channelType, unreadMsgData);
        }
    }

    public void onPushMsgIntercept(final long msgID, final byte[] payload, final String channelType, Context context) {
        if (this.callback != null) {
            this.callback.onPushMsgIntercept(msgID, payload, channelType, context);
        }
    }

    /**
     * A null payload, an empty payload, or a payload of exactly {} counts as a probe, and so does
     * any exception during decoding. For example, the bytes of {} give true, while { } with a
     * space gives false.
     */
    private boolean isProbe(byte[] payload) {
        boolean result = false;

        try {
            if (null != payload) {
                String str = new String(payload);
                if (TextUtils.isEmpty(str)) {
                    result = true;
                } else {
                    if ("{}".equals(str)) {
                        result = true;
                    }
                }
            } else {
                result = true;
            }
        } catch (Exception e) {
            KLogW.i(TAG, "isProbe() exception=" + e);
            result = true;
        }

        return result;
    }
}
